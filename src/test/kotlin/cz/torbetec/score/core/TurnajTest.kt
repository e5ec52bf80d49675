/*
 * Tests of court rotation in Rotace and of the Turnaj lifecycle. Rotace takes a round's courts and
 * the winning team per court number, and gives the next round's arrivals and the final ranking.
 * Turnaj goes through creation checks, swapping players before the round starts, starting the
 * round, recording court results and moving on to the next round or ending. Each Turnaj operation
 * returns Zmena: Ok carries the new tournament and Ne a reason. The old value stays usable, so
 * later steps still build on the unswapped t.
 */
package cz.torbetec.score.core

import cz.torbetec.score.core.Rotace.Dvojice
import cz.torbetec.score.core.Rotace.Kurt
import cz.torbetec.score.core.Rotace.Misto
import cz.torbetec.score.core.Turnaj.VysledekKurtu
import cz.torbetec.score.core.Turnaj.Zdroj
import cz.torbetec.score.core.Turnaj.Zmena
import cz.torbetec.score.core.TymId.A
import cz.torbetec.score.core.TymId.B
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class TurnajTest {

    /**
     * Eight players fill two courts of four.
     */
    private val hraci = (1..8).map { "H$it" }

    private fun Zmena.ok() = (this as? Zmena.Ok)?.turnaj ?: error("odmítnuto: $this")

    @Test
    fun rotaceMeziKurty() {
        // The courts are given out of order, and the results come back ordered by court number.
        val kolo = listOf(
            Kurt(3, Dvojice(8, 9), Dvojice(10, 11)),
            Kurt(1, Dvojice(0, 1), Dvojice(2, 3)),
            Kurt(2, Dvojice(4, 5), Dvojice(6, 7)),
        )
        val vitezove = mapOf(1 to A, 2 to B, 3 to A)
        // Vítěz jde o kurt výš, poražený o kurt níž; krajní kurty si nechají své vítěze a poražené.
        assertEquals(
            listOf(
                Rotace.Prichod(1, Dvojice(0, 1), Dvojice(6, 7)),
                Rotace.Prichod(2, Dvojice(2, 3), Dvojice(8, 9)),
                Rotace.Prichod(3, Dvojice(4, 5), Dvojice(10, 11)),
            ),
            Rotace.dalsiKolo(kolo, vitezove),
        )
        // Example mapping: pairs (0,1) and (6,7) with argument 7 become (0,7) and (1,6).
        assertEquals(Kurt(1, Dvojice(0, 7), Dvojice(1, 6)), Rotace.Prichod(1, Dvojice(0, 1), Dvojice(6, 7)).rozdel(7))
        // Trace of the ranking: court 1's winners (0,1) are first and its losers second. Court 2
        // was won by team b, so (6,7) are third and (4,5) fourth. Court 3 was won by team a, so
        // (8,9) are fifth.
        assertEquals(
            listOf(Misto(1, setOf(0, 1)), Misto(2, setOf(2, 3)), Misto(3, setOf(6, 7)), Misto(4, setOf(4, 5)), Misto(5, setOf(8, 9)), Misto(6, setOf(10, 11))),
            Rotace.poradi(kolo, vitezove),
        )
        assertEquals("chybí výsledek z kurtu 3", assertThrows(IllegalArgumentException::class.java) { Rotace.poradi(kolo, vitezove - 3) }.message)
    }

    @Test
    fun turnajKolaAPoradi() {
        // Seven players are one short of two courts of four.
        assertEquals(Zmena.Ne("na 2 kurtů patří 8 hráčů, je jich 7"), Turnaj.zaloz(hraci.drop(1), listOf(2, 1), 30, nahoda = Random(1)))
        assertEquals(Zmena.Ne("hráč bez jména"), Turnaj.zaloz(hraci.drop(1) + " ", listOf(2, 1), 30, nahoda = Random(1)))
        assertEquals(Zmena.Ne("kolo musí mít délku"), Turnaj.zaloz(hraci, listOf(2, 1), 0, nahoda = Random(1)))

        // The courts are listed as 2, 1 but stored sorted. The fixed seed makes the draw
        // repeatable.
        val t = Turnaj.zaloz(hraci, listOf(2, 1), 30, 5, Random(7)).ok()
        assertEquals(listOf(1, 2), t.cislaKurtu)
        val (k1, k2) = t.aktualni.kurty
        assertEquals(listOf(1, 2), listOf(k1.cislo, k2.cislo))
        assertEquals((0..7).toSet(), (k1.hraci + k2.hraci).toSet())
        assertNull(t.poradi())
        assertEquals(Zmena.Ne("nehrálo se ani jedno kolo"), t.ukonci())
        assertEquals(Zmena.Ne("stejný hráč"), t.prohod(0, 0))
        assertEquals(Zmena.Ne("hráč v kole není"), t.prohod(0, 8))
        // Swapped players keep each other's positions within the pairs, on both courts.
        val prohozeny = t.prohod(k1.a.prvni, k2.b.druhy).ok().aktualni.kurty
        assertEquals(Dvojice(k2.b.druhy, k1.a.druhy), prohozeny[0].a)
        assertEquals(Dvojice(k2.b.prvni, k1.a.prvni), prohozeny[1].b)

        assertEquals(Zmena.Ne("kolo ještě nezačalo"), t.zapis(1, VysledekKurtu(A, zdroj = Zdroj.KURT)))
        val bezi = t.odstartuj(1000).ok()
        assertEquals(Zmena.Ne("kolo už běží"), bezi.odstartuj(2000))
        assertEquals(Zmena.Ne("kolo už běží"), bezi.prohod(k1.a.prvni, k2.b.druhy))
        // The window starts at the start time and lasts 30 minutes of 60 000 ms each.
        assertEquals(Harmonogram.Okno(1000, 1000 + 30 * 60_000L), bezi.aktualni.okno(30))
        // A 4:6 score contradicts winner A, so it is rejected.
        assertEquals(Zmena.Ne("skóre nesedí na vítězi"), bezi.zapis(1, VysledekKurtu(A, SetSkore(4, 6), Zdroj.KURT)))
        assertEquals(Zmena.Ne("kurt 3 v kole není"), bezi.zapis(3, VysledekKurtu(A, zdroj = Zdroj.KURT)))
        val jeden = bezi.zapis(1, VysledekKurtu(A, SetSkore(6, 4), Zdroj.KURT)).ok()
        assertEquals(Zmena.Ne("chybí výsledek z kurtu 2"), jeden.dalsiKolo(Random(1)))
        // The organiser's 5:5 with winner B is accepted.
        val oba = jeden.zapis(2, VysledekKurtu(B, SetSkore(5, 5), Zdroj.PORADATEL)).ok()

        // The result keeps two rounds, and the new round has not started yet.
        val druhe = oba.dalsiKolo(Random(3)).ok()
        assertEquals(listOf(1, 2), druhe.kola.map { it.cislo })
        assertNull(druhe.aktualni.zacatek)
        // Na kurt 1 přijdou vítězové obou kurtů, rozdělení do nových dvojic.
        val n1 = druhe.aktualni.kurty[0]
        assertEquals(k1.a.prvni, n1.a.prvni)
        assertEquals(k1.a.druhy, n1.b.prvni)
        assertEquals(k2.b.hraci.toSet(), setOf(n1.a.druhy, n1.b.druhy))
        assertEquals((k1.b.hraci + k2.a.hraci).toSet(), druhe.aktualni.kurty[1].hraci.toSet())

        // Nezačaté poslední kolo se při ukončení zahodí a pořadí dá první kolo.
        val konec = druhe.ukonci().ok()
        assertEquals(1, konec.kola.size)
        // Ranking from round one: court 1's winners, then its losers, then court 2's winning team
        // b and its team a.
        assertEquals(
            listOf(Misto(1, k1.a.hraci.toSet()), Misto(2, k1.b.hraci.toSet()), Misto(3, k2.b.hraci.toSet()), Misto(4, k2.a.hraci.toSet())),
            konec.poradi(),
        )
        // prohod and ukonci word the finished state differently.
        assertEquals(Zmena.Ne("turnaj skončil"), konec.prohod(0, 1))
        assertEquals(Zmena.Ne("turnaj už skončil"), konec.ukonci())
    }
}
