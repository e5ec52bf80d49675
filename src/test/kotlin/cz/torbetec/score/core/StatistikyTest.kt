package cz.torbetec.score.core

import cz.torbetec.score.core.Statistiky.Cisla
import cz.torbetec.score.core.Statistiky.Hrac
import cz.torbetec.score.core.TymId.A
import cz.torbetec.score.core.TymId.B
import org.junit.Assert.assertEquals
import org.junit.Test

class StatistikyTest {

    private val vychozi = Ulozeni.Vychozi(Pravidla(), TYMY, Podani(A, 0), vpravo = mapOf(A to 0, B to 1))

    /** Gem A (Adam podává): eso, bod na druhé podání, dvojchyba, dva body. Gem B (Bara): tři odvrácené brejkboly. */
    private val zaznam = tahy("AABAA" + "AAABBBBB")
    private val znacky = mapOf(
        0 to Rozhodci.slozit(listOf(Rozhodci.ESO, Rozhodci.ESO)),
        1 to Rozhodci.DRUHE_PODANI,
        2 to Rozhodci.DVOJCHYBA,
        8 to Rozhodci.ESO,
    )

    @Test
    fun statistikyOdehranehoZapasu() {
        assertEquals(listOf("eso", "2p"), Rozhodci.rozebrat("eso+ +2p"))
        val sady = Statistiky.spocti(vychozi, zaznam, znacky)
        assertEquals(1, sady.size)
        val s = sady.single()
        assertEquals(null, s.set)
        assertEquals(
            Cisla(
                esa = 1, dvojchyby = 1, poPrvnimVyhrane = 3, poPrvnimCelkem = 3, poDruhemVyhrane = 1, poDruhemCelkem = 2,
                gemuPodano = 1, gemuUhajeno = 1, returnCelkem = 8, returnVyhrane = 3,
            ),
            s.a,
        )
        assertEquals(
            Cisla(
                esa = 1, poPrvnimVyhrane = 5, poPrvnimCelkem = 8, brejkboluOdvraceno = 3, brejkboluCelkem = 3,
                gemuPodano = 1, gemuUhajeno = 1, returnCelkem = 5, returnVyhrane = 1,
            ),
            s.b,
        )
        assertEquals(60, s.a.prvniServisProcenta)
        // Příjem se střídá po bodech od hráče vpravo: Bohouš (vpravo) přijímal 1., 3. a 5. bod gemu.
        assertEquals(Cisla(returnCelkem = 3, returnVyhrane = 1), s.hraci[Hrac(B, 1, "Bohouš")])
        assertEquals(
            s.b.copy(returnCelkem = 2, returnVyhrane = 0),
            s.hraci[Hrac(B, 0, "Bara")],
        )
        assertEquals(1, s.hraci[Hrac(A, 0, "Adam")]!!.esa)

        assertEquals(
            listOf(Rozhodci.Radek("Adam", 1, 1, 3, 3, 2, 1), Rozhodci.Radek("Bara", 1, 0, 8, 5, 0, 0)),
            Rozhodci.spocti(vychozi, zaznam, znacky),
        )
    }

    @Test
    fun sadyPoSetechAStranyPoProhozeni() {
        // Dva sety: souhrn a řádek za každý set; bod vrácený zpět se nepočítá.
        val dva = tahy("A".repeat(24) + "BZB")
        val sady = Statistiky.spocti(vychozi, dva)
        assertEquals(listOf(null, 1, 2), sady.map { it.set })
        assertEquals(24, sady[1].a.podaniCelkem + sady[1].b.podaniCelkem)
        assertEquals(1, sady[2].a.podaniCelkem + sady[2].b.podaniCelkem)
        assertEquals(sady[1].a.returnCelkem + sady[2].a.returnCelkem, sady[0].a.returnCelkem)
        // Prohození hráčů v týmu obrací, kdo stojí vpravo; tým bez známé strany zůstává bez ní.
        val prohozy = listOf(Tah.ProhodStranyHracu(A), Tah.ProhodStranyHracu(B), Tah.ProhodStranyHracu(A), Tah.ProhodStranyHracu(B), Tah.Zpet)
        assertEquals(mapOf(A to 0, B to 0), Statistiky.vpravoTed(vychozi, prohozy))
        assertEquals(mapOf(A to 1), Statistiky.vpravoTed(vychozi.copy(vpravo = mapOf(A to 0)), prohozy.take(1)))
    }
}
