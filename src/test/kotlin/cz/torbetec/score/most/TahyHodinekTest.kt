/*
 * Tests the helpers TahyHodinek uses for watch moves: parsing the semicolon-separated message,
 * deciding what to do with a move, and encoding confirmations as relation:order pairs. The
 * decision depends on the last accepted order number and the current match.
 */
package cz.torbetec.score.most

import cz.torbetec.score.most.TahyHodinek.Co
import cz.torbetec.score.most.TahyHodinek.Tah
import org.junit.Assert.assertEquals
import org.junit.Test

class TahyHodinekTest {

    @Test
    fun rozborTahu() {
        assertEquals(Tah("r1", 7, "A", "z2"), TahyHodinek.rozeber("r1;7;A;z2"))
        // A blank fourth field becomes a null match id.
        assertEquals(Tah("r1", 7, "PB1", null), TahyHodinek.rozeber("r1;7;PB1; "))
        // Bez čísla pořadí nebo relace je celý text holý tah.
        for (holy in listOf("r1;x;A", ";7;A", "r1;7", "K")) assertEquals(Tah(null, null, holy, null), TahyHodinek.rozeber(holy))
    }

    @Test
    fun rozhodnutiOTahu() {
        fun co(poradi: Long?, zapas: String?, posledni: Long?, aktualni: String?) =
            TahyHodinek.rozhodni(Tah(if (poradi == null) null else "r", poradi, "A", zapas), posledni, aktualni)
        // An order at or below the last one means the move is already applied, even with no
        // current match. Order 7 after 5 skips 6 and must wait. Order 6 is written when the match
        // agrees, when the move names no match, or when nothing was applied yet.
        assertEquals(Co.UZ_JE, co(5, "z", 5, "z"))
        assertEquals(Co.UZ_JE, co(4, "z", 5, null))
        assertEquals(Co.POCKAT, co(7, "z", 5, "z"))
        assertEquals(Co.BEZ_ZAPASU, co(6, "z", 5, null))
        assertEquals(Co.CIZI_ZAPAS, co(6, "y", 5, "z"))
        assertEquals(Co.ZAPSAT, co(6, "z", 5, "z"))
        assertEquals(Co.ZAPSAT, co(6, null, 5, "z"))
        assertEquals(Co.ZAPSAT, co(40, "z", null, "z"))
        // In these two cases a move without an order number is judged only by whether a match is
        // running.
        assertEquals(Co.BEZ_ZAPASU, co(null, null, 5, null))
        assertEquals(Co.ZAPSAT, co(null, null, 5, "z"))
    }

    @Test
    fun potvrzeni() {
        val mapa = mapOf("r1" to 3L, "r2" to 10L)
        assertEquals("r1:3,r2:10", TahyHodinek.potvrzeni(mapa))
        assertEquals(mapa, TahyHodinek.ctiPotvrzeni(TahyHodinek.potvrzeni(mapa)))
        // Malformed entries are skipped, and a repeated relation keeps its last value, so r1 ends
        // at 4.
        assertEquals(mapOf("r1" to 4L, "r3" to 5L), TahyHodinek.ctiPotvrzeni("r1:3,vadny,:4,r2:x,r3:5,r1:4"))
        assertEquals(emptyMap<String, Long>(), TahyHodinek.ctiPotvrzeni(null))
    }
}
