/*
 * Checks how ZTurnaje turns tournament string fields into Pravidla, how it maps sharing modes, and
 * its clock-offset and time-window helpers. pravidla returns Prevod.Ok with the rules, or
 * Prevod.Ne naming the first rejected field.
 */
package cz.torbetec.score.core

import cz.torbetec.score.core.ZTurnaje.Prevod
import org.junit.Assert.assertEquals
import org.junit.Test

class ZTurnajeTest {

    @Test
    fun pravidlaHlasiPrvniVadnePole() {
        fun ne(d: String) = Prevod.Ne(d)
        // Fields are checked in the order format, shoda, rozhodujici_set, vitezne_sety, podani_po,
        // na_cas. Each call corrects the previously failing field, so the next one is reported.
        // vitezne_sety = 9 passes once the format is americano.
        assertEquals(ne("format = x"), ZTurnaje.pravidla("x", "y", 9, "z", 0, 3))
        assertEquals(ne("shoda = y"), ZTurnaje.pravidla("klasicky", "y", 9, "z", 0, 3))
        assertEquals(ne("rozhodujici_set = z"), ZTurnaje.pravidla("klasicky", "vyhoda", 9, "z", 0, 3))
        assertEquals(ne("vitezne_sety = 9"), ZTurnaje.pravidla("klasicky", "vyhoda", 9, "normalni", 0, 3))
        assertEquals(ne("podani_po = 3"), ZTurnaje.pravidla("americano", "vyhoda", 9, "normalni", 0, 3))
        assertEquals(ne("na_cas = 0"), ZTurnaje.pravidla("americano", "vyhoda", 9, "normalni", 0, 2))
        // A time limit is rejected with the volne_sety and klasicky formats even when every other
        // field is valid.
        assertEquals(ne("na_cas + format = volne_sety"), ZTurnaje.pravidla("volne_sety", "vyhoda", 2, "normalni", 20))
        assertEquals(ne("na_cas + format = klasicky"), ZTurnaje.pravidla("klasicky", "vyhoda", 2, "normalni", 20))
    }

    @Test
    fun pravidlaZTurnaje() {
        assertEquals(
            Prevod.Ok(Pravidla(
                shoda = Shoda.GOLDEN_POINT, viteznychSetu = 3, prohazovaniStran = ProhazovaniStran.NIKDY,
                format = Format.AMERICANO, americanoPodaniPo = 2, naCasMinut = 15,
            )),
            ZTurnaje.pravidla("americano", "golden_point", 9, "super_tie_break", 15, 2),
        )
        assertEquals(
            Prevod.Ok(Pravidla(viteznychSetu = 1, superTieBreakMistoRozhodujiciho = true)),
            ZTurnaje.pravidla("klasicky", "star_point", 1, "super_tie_break"),
        )
        val volne = (ZTurnaje.pravidla("volne_sety", "vyhoda", 0, "normalni", podaniPo = 3) as Prevod.Ok).pravidla
        assertEquals(Pravidla(shoda = Shoda.VYHODA, viteznychSetu = 1, format = Format.VOLNE, americanoPodaniPo = 3, volnaHraSety = true), volne)
        assertEquals(
            listOf("set", "live", "liche", "ne", null),
            listOf("po_setu", "live", "liche", "nesdilet", "vse").map(ZTurnaje::sdileni),
        )
        // Odesláno 1000, přijato 1400, server hlásí 1500: hodiny serveru jdou o 300 napřed.
        assertEquals(300L, ZTurnaje.odchylka(1500, 1000, 1400))
        // The start is 10_300 − 300 = 10_000, and the end adds 90 minutes: 10_000 + 90 × 60_000 =
        // 5_410_000.
        assertEquals(Harmonogram.Okno(10_000, 5_410_000), ZTurnaje.okno(10_300, 90, 300))
    }
}
