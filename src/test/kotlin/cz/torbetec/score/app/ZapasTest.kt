/*
 * Robolectric UI tests that drive the app through a Hostitel. Each test builds a match from the
 * home screen with zapas(), taps labels taken from string resources, and checks two things: the
 * visible texts, through texty(), and output that never reaches the screen, through
 * mimoObrazovku(), such as the notification, the stopped service and spoken lines. Labels are
 * looked up with t, so the assertions follow the resource texts rather than hard-coded copies. One
 * test gets the activity's ZapasViewModel and scores points on it directly, which skips many taps.
 */
package cz.torbetec.score.app

import androidx.lifecycle.ViewModelProvider
import cz.torbetec.score.Hostitel
import cz.torbetec.score.R
import cz.torbetec.score.core.TymId
import cz.torbetec.score.most.ZapasSluzba
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The qualifier fixes the emulated screen size in dp, so every run lays out the same set of
 * visible texts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ZapasTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Format arguments are passed on to getString. For example, t(R.string.pocet_setu, 1) yields
     * the same text the app shows for one set.
     */
    private fun t(id: Int, vararg x: Any) = app.getString(id, *x)
    /**
     * These team labels are the texts tapped to give that team a point. The assertions expect them
     * followed by the score, as in "Jan / Petr 15".
     */
    private val a = "Jan / Petr"
    private val b = "Eva / Ola"

    /** Z domova na přípravu: jména, v nastavení zápasu klepne na [volby] a začne zápas. */
    private fun zapas(vararg volby: String, h: Hostitel = Hostitel()) = h.apply {
        // The order matters: the players are named first, then each option is tapped, and the
        // start button comes last, so the options apply to the match being created. The default h
        // lets a test start a second match on the same host.
        klepni(t(R.string.domu_novy))
        listOf("Jan", "Petr", "Eva", "Ola").forEachIndexed { i, jmeno -> pis(i + 1, jmeno) }
        volby.forEach(::klepni)
        klepni(t(R.string.novy_zapas_tlacitko))
    }

    /**
     * This matches a substring of any visible text, unlike `in texty()`, which needs an exact
     * element. It suits labels assembled from a resource string plus numbers.
     */
    private fun Hostitel.vidi(text: String) = texty().any { text in it }
    /**
     * Four taps win a game only when the game stands at 0:0. EngineTest shows the same rule with
     * "AAAA".
     */
    private fun Hostitel.gem(tym: String) = repeat(4) { klepni(tym) }
    /**
     * The tests rely on each call returning only the voice lines produced since the previous call.
     * See the bare call before the game in the second test and single() in the fourth.
     */
    private fun Hostitel.hlas() = mimoObrazovku().filter { it.startsWith("hlas: ") }

    @Test
    fun setOdPripravyKlepanimPoVysledekPrubehAStatistiky() {
        // Classic format with one set, so the six straight games won later end the whole match.
        val h = zapas("Greens", t(R.string.zmenit), t(R.string.format_klasicky), t(R.string.pocet_setu, 1))
        val bezi = h.mimoObrazovku()
        assertTrue(bezi.toString(), "oznámení: ${t(R.string.app_name)} – ${t(R.string.zapas_bezi)}" in bezi)
        h.klepni(a)
        assertTrue(h.texty().toString(), "$a 15" in h.texty())
        // Three more taps complete the first game, which is four points from 0:0.
        repeat(3) { h.klepni(a) }
        // Po lichém gemu se strany prohodí: nahoře je druhý tým, karta čte gemy zleva.
        assertEquals("$b 0", h.texty()[0])
        assertTrue(h.vidi("${t(R.string.gemy)} 0 : 1"))
        // Five more games bring the score to 6:0, which wins the only set and finishes the match.
        repeat(5) { h.gem(a) }

        assertTrue(h.texty().toString(), h.texty().containsAll(listOf(t(R.string.vyhrava), a, "6", "0")))
        // Once the match is over, the end button disappears and the foreground service is reported
        // stopped.
        assertFalse(t(R.string.ukoncit) in h.texty())
        assertTrue("služba zastavena: ${ZapasSluzba::class.java.name}" in h.mimoObrazovku())
        h.klepni(t(R.string.prubeh_a_statistiky))
        assertTrue(h.texty().toString(), t(R.string.st_gemy_uhajeno) in h.texty())
        h.klepni(t(R.string.prubeh_zapasu))
        // The history lists six numbered games. Jan, the first player of the first team, is named
        // as server.
        assertTrue(h.texty().toString(), (1..6).all { "$it." in h.texty() } && t(R.string.podaval, "Jan") in h.texty())

        // Konec a zpět vede na přípravu dalšího zápasu, nastavenou podle tohoto.
        h.zpet()
        h.klepni(t(R.string.ukoncit_a_zpet))
        assertTrue(h.texty().toString(), "GREENS" in h.texty() && h.vidi(t(R.string.pocet_setu, 1)))
    }

    @Test
    fun zpetVratiBodHlasOhlasiGemAJdeVypnout() {
        val h = zapas()
        h.klepni(a)
        h.klepni(t(R.string.zpet))
        assertTrue(h.texty().toString(), "$a 0" in h.texty())
        // The result is discarded. The call only clears earlier voice lines, so the assertion
        // below sees just the game announcement.
        h.hlas()
        h.gem(a)
        // Hlas mluví jazykem hlasu (výchozí čeština), ne jazykem aplikace.
        assertEquals("hlas: Gem Jan a Petr. Gemy 1 0.", h.hlas().last())
        // Tapping the toggle switches the voice off. The next point then adds no voice line.
        h.klepni(t(R.string.hlas_cte_skore))
        assertTrue(t(R.string.hlas_vypnuty) in h.texty())
        h.klepni(b)
        assertEquals(emptyList<String>(), h.hlas())
    }

    @Test
    fun rozhodciZPripravyZapiseEsoDvojchybuADruhePodaniDoStatistik() {
        // In referee mode, the ace and double-fault buttons score points themselves. Trace: two
        // aces give the first team 30, the double fault gives the second team 15, and the point
        // marked as a second serve takes the first team to 40.
        val h = zapas(t(R.string.zmenit), t(R.string.rozhodci_s))
        h.klepni(t(R.string.eso))
        h.klepni(t(R.string.eso))
        h.klepni(t(R.string.dvojchyba))
        h.klepni(t(R.string.druhe_podani))
        h.klepni(a)
        assertTrue(h.texty().toString(), "$a 40" in h.texty() && "$b 15" in h.texty())
        h.klepni(t(R.string.prubeh_zapasu))
        h.klepni(t(R.string.statistiky))
        val texty = h.texty()
        // The statistics read as value, label, value: 2 aces against 0, then the first team's 1
        // double fault.
        assertTrue(texty.toString(), Collections.indexOfSubList(texty, listOf("2", t(R.string.st_esa), "0", "1", t(R.string.st_dvojchyby))) >= 0)
        // 1 of 2 second-serve points won: the marked point was won and the double fault was lost.
        assertTrue(Collections.indexOfSubList(texty, listOf("50 % (1/2)", t(R.string.st_po_2))) >= 0)
    }

    @Test
    fun podavajicihoVoliKazdyTymJednouASeTieBreakPri6na6() {
        // At the start, the server question offers all four players.
        val h = zapas(t(R.string.zmenit), t(R.string.zeptat_se), t(R.string.podani_voli_tym))
        assertTrue(h.texty().toString(), h.texty().containsAll(listOf(t(R.string.kdo_podava_otazka), "Jan", "Petr", "Eva", "Ola")))
        h.klepni("Petr")
        h.gem(a)
        assertTrue(h.hlas().first().startsWith("hlas: Podává Petr"))
        // After the first game, the first team has already chosen, so Jan is no longer offered.
        assertTrue(h.texty().toString(), t(R.string.kdo_podava_otazka) in h.texty() && "Jan" !in h.texty())
        h.klepni("Ola")
        h.klepni(b)
        assertTrue(h.hlas().single().startsWith("hlas: Podává Ola"))
        assertFalse(t(R.string.kdo_podava_otazka) in h.texty())

        // Zbytek setu do 6:6 zkracuje model; volba pak zase klepnutím.
        val model = ViewModelProvider.create(h.aktivita as MainActivity)[ZapasViewModel::class]
        // Trace: after 1:0 in games with the second team at 15, three points win it game two
        // (1:1). Five rounds of one game each then reach 6:6.
        repeat(3) { model.bod(TymId.B) }
        repeat(5) { repeat(4) { model.bod(TymId.A) }; repeat(4) { model.bod(TymId.B) } }
        // Lets the UI process the pending model updates before the texts are read.
        h.pockej(0)
        assertTrue(h.texty().toString(), t(R.string.sest_sest_otazka) in h.texty() && h.vidi("${t(R.string.gemy)} 6 : 6"))
        h.klepni(t(R.string.tie_break))
        h.klepni(a)
        // A tie-break point shows as 1, not 15, and the 6:6 question is gone.
        assertTrue(h.texty().toString(), "$a 1" in h.texty() && t(R.string.sest_sest_otazka) !in h.texty())
    }

    @Test
    fun dohratPristePokracovatDohratZnovuOtevritAZahodit() {
        val h = zapas()
        h.klepni(a)
        // Postponing returns home, where the match is listed under the uppercase in-progress
        // header. Tapping its row resumes at 15.
        h.klepni(t(R.string.ukoncit))
        h.klepni(t(R.string.dohrat_priste))
        assertTrue(h.texty().toString(), t(R.string.rozehrane_zapasy).uppercase() in h.texty())
        h.klepni(a)
        assertTrue(h.texty().toString(), "$a 15" in h.texty())

        // Volná hra: „Konec zápasu“ ji dohraje, výsledková karta ukáže remízu.
        h.klepni(t(R.string.ukoncit))
        h.klepni(t(R.string.konec_zapasu))
        // No game was won, so the result card shows a draw at 0 : 0.
        assertTrue(h.texty().toString(), h.texty().containsAll(listOf(t(R.string.remiza), "0 : 0", t(R.string.ukoncit_a_zpet))))
        h.zpet()
        assertTrue(h.texty().toString(), t(R.string.dohrane_zapasy).uppercase() in h.texty() && t(R.string.rozehrane_zapasy).uppercase() !in h.texty())
        // Dohraný se otevře na svém výsledku (přes něj statistiky).
        h.klepni(a)
        h.klepni(t(R.string.zavrit))
        assertTrue(h.texty().toString(), t(R.string.remiza) in h.texty())
        h.zpet()

        // Zahodit z dialogu: domů bez rozehraného; křížek dvakrát smaže dohraný.
        zapas(h = h)
        h.klepni(t(R.string.ukoncit))
        h.klepni(t(R.string.zahodit_zapas))
        assertTrue(h.texty().toString(), t(R.string.rozehrane_zapasy).uppercase() !in h.texty() && h.vidi(a))
        // The cross needs a confirmation before the finished match is deleted.
        h.klepni("×")
        h.klepni(t(R.string.smazat_opravdu))
        assertTrue(h.texty().toString(), t(R.string.domu_nic) in h.texty())
    }

    @Test
    fun hraNaCasOdpocitavaKolo() {
        // Free play, counting games only, with a 10-minute round.
        val h = zapas(t(R.string.zmenit), t(R.string.volne_jen_gemy), t(R.string.bez_casu), t(R.string.minut, 10))
        assertTrue(h.texty().toString(), h.vidi("${t(R.string.cas_kola)} 10:00"))
        // Odpočet běží podle hodin telefonu (skutečný čas), překresluje se každou vteřinu.
        Thread.sleep(1_100)
        h.pockej(1_100)
        // The prefix "9:5" matches whatever seconds remain after about one second, such as 9:58 or
        // 9:59.
        assertTrue(h.texty().toString(), h.vidi("${t(R.string.cas_kola)} 9:5"))
    }
}
