/*
 * Tests of the Hlaseni announcement texts. Matches are built with the helpers in Hra.kt. veta
 * returns a sentence paired with a flag that is true at turning points (game, set, end, star
 * point, time up) and false for ordinary scores. It returns null where nothing is announced, as
 * after a manual end. Czech and English are compared for the same states, along with separate
 * referee and who-serves sentences.
 */
package cz.torbetec.score.command

import cz.torbetec.score.core.Barva
import cz.torbetec.score.core.Engine
import cz.torbetec.score.core.Format
import cz.torbetec.score.core.Podani
import cz.torbetec.score.core.Pravidla
import cz.torbetec.score.core.Tah
import cz.torbetec.score.core.Tym
import cz.torbetec.score.core.TymId
import cz.torbetec.score.core.Tymy
import cz.torbetec.score.core.Vysledek
import cz.torbetec.score.core.hraj
import cz.torbetec.score.core.novy
import cz.torbetec.score.core.posledni
import cz.torbetec.score.core.tah
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class HlaseniTest {

    /**
     * Feeds Hlaseni.veta the state after the move together with that move's events. By default it
     * uses serving-team mode in Czech.
     */
    private fun Vysledek.Prijato.veta(rezim: RezimHlaseni = RezimHlaseni.PODAVAJICI, jazyk: Jazyk = Jazyk.CS) =
        Hlaseni.veta(zapas.stav, udalosti, rezim, jazyk)

    @Test
    fun skoreVeVsechRezimechDvemaJazyky() {
        // "AAB" gives 30:15 with the default serve on the first team's first player, Adam.
        val b = novy().posledni("AAB")
        assertEquals("Podává Adam, třicet patnáct." to false, b.veta())
        assertEquals("Adam to serve, thirty fifteen." to false, b.veta(jazyk = Jazyk.EN))
        // Colour mode names the teams by the colours in TYMY instead of by players.
        assertEquals("modrá třicet, červená patnáct." to false, b.veta(RezimHlaseni.BARVY))
        assertEquals("Adam and Alena lead thirty fifteen." to false, b.veta(RezimHlaseni.VEDOUCI, Jazyk.EN))
        // Leader mode names whichever team is ahead. After "BBA" that is the second team, at
        // 30:15.
        assertEquals("Bara a Bohouš vede třicet patnáct.", novy().posledni("BBA").veta(RezimHlaseni.VEDOUCI)?.first)
        assertEquals("třicet patnáct." to false, b.veta(RezimHlaseni.JEN_CISLA))
        // Podávající tým se hlásí první.
        assertEquals("Podává Bara, nula čtyřicet.", novy(podani = Podani(TymId.B, 0)).posledni("AAA").veta()?.first)
        assertEquals("Výhoda Adam a Alena." to false, novy().posledni("AAABBBA").veta())
        assertEquals("Deuce." to false, novy().posledni("AAABBB").veta(jazyk = Jazyk.EN))
        // Under default rules, two lost advantages lead to a star point, which counts as a turning
        // point.
        assertEquals("Star point." to true, novy().posledni("AAABBBABAB").veta())
        assertEquals("Bod vrácen." to false, novy().hraj("A").tah(Tah.Zpet).veta())
        // Tým bez jmen se hlásí barvou.
        val bezJmen = Engine.zaloz(Pravidla(), Tymy(Tym(Barva.ZELENA, listOf(" ")), Tym(Barva.CERNA, listOf(""))), Podani(TymId.A, 0))
        assertEquals("Advantage green.", bezJmen.posledni("AAABBBA").veta(jazyk = Jazyk.EN)?.first)
    }

    @Test
    fun zlomoveOkamziky() {
        // Four points win a game. 24 points are six games, which win a set, and 48 points win the
        // match under default rules.
        assertEquals("Gem Adam a Alena. Gemy 1 0." to true, novy().posledni("AAAA").veta())
        assertEquals("Set Adam and Alena." to true, novy().posledni("A".repeat(24)).veta(jazyk = Jazyk.EN))
        assertEquals("Gem Bara a Bohouš. Gemy 0 1. Sety 1 0.", novy().posledni("A".repeat(24) + "BBBB").veta()?.first)
        assertEquals("Konec. Vyhrává Adam a Alena." to true, novy().posledni("A".repeat(48)).veta())

        val naCas = novy(Pravidla(format = Format.VOLNE, naCasMinut = 20))
        // Trace: games stand at 1:1 when time is up, so one deciding point follows. After a single
        // point the game is played out, and at 2:0 in games the leader wins at once.
        assertEquals("Konec času. Rozhodující míček." to true, naCas.hraj("AAAABBBB").tah(Tah.KonecCasu).veta())
        assertEquals("Time is up. The game is played out." to true, naCas.hraj("A").tah(Tah.KonecCasu).veta(jazyk = Jazyk.EN))
        assertEquals("Konec času. Vyhrává Adam a Alena." to true, naCas.hraj("AAAAAAAA").tah(Tah.KonecCasu).veta())

        val am = novy(Pravidla(format = Format.AMERICANO, americanoDo = 4))
        // To 4 points: 2:2 ends the round shared, 1:3 gives it to the second team.
        assertEquals("Konec kola. Dělíte se o body." to true, am.posledni("AABB").veta())
        assertEquals("End of the round. Bara and Bohouš wins." to true, am.posledni("ABBB").veta(jazyk = Jazyk.EN))
        // A manual end gets no announcement.
        assertNull(novy().hraj("AAAA").tah(Tah.UkoncitZapas).veta())
    }

    @Test
    fun rozhodciAPodavajici() {
        val s = novy().stav
        // Takes the mark code as a string. "2p" has no referee sentence.
        assertEquals("Eso, Bara a Bohouš.", Hlaseni.rozhodci(s, "eso", TymId.B))
        assertEquals("Double fault, Adam and Alena.", Hlaseni.rozhodci(s, "dvojchyba", TymId.A, Jazyk.EN))
        assertNull(Hlaseni.rozhodci(s, "2p", TymId.A))
        assertEquals("Podává Alena.", Hlaseni.ktoPodava(novy(podani = Podani(TymId.A, 1)).stav))
        assertEquals("Bara to serve.", Hlaseni.ktoPodava(novy().hraj("AAAA").stav, Jazyk.EN))
        // After "K" the match is over and nobody serves.
        assertNull(Hlaseni.ktoPodava(novy().hraj("K").stav))
        assertEquals(Jazyk.EN, Jazyk.podleKodu("EN"))
        assertEquals(Jazyk.CS, Jazyk.podleKodu("xx"))
    }
}
