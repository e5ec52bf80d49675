/*
 * Round-trips a played match through Ulozeni.zapis and Ulozeni.cti, and checks that damaged text
 * gives null instead of a partial restore. The fixture rules, defaults and participants feed
 * zapis. odehrany builds the match from Engine.zaloz by passing each move through tah, so the
 * restored Obnoveno can be compared field for field with what went in.
 */
package cz.torbetec.score.core

import cz.torbetec.score.core.TymId.A
import cz.torbetec.score.core.TymId.B
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class UlozeniTest {

    private val pravidla = Pravidla(
        shoda = Shoda.GOLDEN_POINT, prohazovaniStran = ProhazovaniStran.PO_SETU,
        format = Format.VOLNE, podaniVolitZaBehu = true, ptatSeNaTieBreak = true, naCasMinut = 30,
    )
    /**
     * Every optional field gets a non-default value, so a field that zapis drops or cti misreads
     * makes the equality in denikTamAZpet fail.
     */
    private val vychozi = Ulozeni.Vychozi(
        pravidla, TYMY, Podani(A, 0), mapOf(A to 1, B to 1),
        Ulozeni.Sdileni("live", bezJmen = true, id = "abc123", klic = "k9", poradi = 7, vsechnaJmena = true),
        "en", Harmonogram.Okno(1000, 2000), Harmonogram.Rozpis(5000, 3), "t-1", "klub_1",
        mapOf(A to 1, B to 0), B to 1,
    )

    /** Volba podávajících, body, zpět, prohození, konec času a ruční konec. */
    private fun odehrany(): Zapas {
        var z = Engine.zaloz(pravidla, TYMY, Podani(A, 0), vychozi.prvniHraci)
        for (t in listOf(Tah.ZvolPodavajiciho(A, 1)) + tahy("ABZAAA") +
            listOf(Tah.ZvolPodavajiciho(B, 1), Tah.ProhodStranyHracu(A)) + tahy("BcK")) z = z.tah(t).zapas
        return z
    }

    private val adam = Ucastnik(
        "Adam",
        Hodnoty(250, 2, 150, 10, 80, 1.5, 3.5, 1),
        listOf(PrubehTepu.Vzorek(1000, 120, 50, 4), PrubehTepu.Vzorek(2500, null, 80, null)),
        A to 0,
    )
    private val eva = Ucastnik("Eva", Hodnoty())
    private val jan = Ucastnik("Jan", Hodnoty(tepSoucet = 90, tepPocet = 1), listOf(PrubehTepu.Vzorek(7, 90, null, null)), B to 1)

    @Test
    fun denikTamAZpet() {
        val z = odehrany()
        assertEquals(Faze.KONEC, z.stav.faze)
        // The times step by 1500 ms, one per record entry. The list length must equal the number
        // of moves, or cti discards it, as the last assertion of the next test shows.
        val casy = z.zaznam.indices.map { 1_000_000L + it * 1500L }
        val znacky = mapOf(1 to "eso", 4 to "2p+eso")
        // Účastník bez jména se nezapíše a index vzorků se počítá jen ze zapsaných.
        val text = Ulozeni.zapis(z, vychozi, casy, setOf(4), znacky, listOf(adam, Ucastnik(" ", Hodnoty()), eva, jan))
        val o = Ulozeni.cti(text)!!
        // The expected list drops the blank-named participant but otherwise keeps the input order,
        // and adam keeps both of his samples.
        assertEquals(Ulozeni.Obnoveno(z, vychozi, casy, setOf(4), znacky, listOf(adam, eva, jan)), o)
    }

    @Test
    fun poskozenyDenikNeniCoObnovit() {
        val text = Ulozeni.zapis(odehrany(), vychozi)
        // An unknown token after the tahy prefix, a different version header or a missing pravidla
        // line each make cti return null instead of a partial match.
        assertNull(Ulozeni.cti(text.replace("tahy ", "tahy Z")))
        assertNull(Ulozeni.cti(text.replace("tahy ", "tahy ?")))
        assertNull(Ulozeni.cti(text.replaceFirst("v1", "v2")))
        assertNull(Ulozeni.cti(text.lines().filterNot { it.startsWith("pravidla") }.joinToString("\n")))
        // Řádek sdílení bez režimu znamená vypnuté sdílení.
        val bezRezimu = text.lines().joinToString("\n") { if (it.startsWith("sdileni")) "sdileni bezjmen=true" else it }
        assertFalse(Ulozeni.cti(bezRezimu)!!.vychozi.sdileni.zapnuto)
        // Časy, které nesedí na počet tahů, se zahodí.
        val spatneCasy = text.trimEnd() + "\ncasy 1 2 3\n"
        assertEquals(emptyList<Long>(), Ulozeni.cti(spatneCasy)!!.casy)
    }
}
