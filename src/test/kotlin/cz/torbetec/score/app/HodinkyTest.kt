/*
 * Tests the phone side of the watch link. The zapas helper marks a watch as connected, names four
 * players, taps any extra setup labels and starts a match. The tests then feed messages to
 * Hostitel.hodinky on the MostHodinek paths. Point messages must be recorded once per sequence
 * number and answered with a state string on CESTA_STAV. Heart-rate messages must end up in the
 * ZaznamTepu file, which the players screen can send on.
 */
package cz.torbetec.score.app

import android.content.Intent
import com.google.android.gms.wearable.Wearable
import cz.torbetec.score.Hostitel
import cz.torbetec.score.R
import cz.torbetec.score.most.MostHodinek
import cz.torbetec.score.most.ZaznamTepu
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HodinkyTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun t(id: Int, vararg x: Any) = app.getString(id, *x)

    private fun zapas(vararg volby: String): Hostitel = Hostitel().apply {
        // The connection flag is set before any screen is tapped.
        Wearable.hodinkyPripojene = true
        klepni(t(R.string.domu_novy))
        listOf("Jan", "Petr", "Eva", "Ola").forEachIndexed { i, jmeno -> pis(i + 1, jmeno) }
        // Extra labels are tapped on the setup screen before the match starts, for example to turn
        // on measuring.
        volby.forEach(::klepni)
        klepni(t(R.string.novy_zapas_tlacitko))
    }

    // Poslední stav, který telefon poslal hodinkám.
    private fun odpoved() = Wearable.odeslane.last { it.cesta == MostHodinek.CESTA_STAV }.let { String(it.data) }

    @Test
    fun bodZHodinekSeZapiseJednouAOdpovedNeseStav() {
        val h = zapas()
        Wearable.odeslane.clear()
        h.hodinky(MostHodinek.CESTA_TAH, "r7;1;A")
        assertTrue(h.texty().toString(), "Jan / Petr 15" in h.texty())
        // The reply is split on '|'. Its third field must be the score "15" after the first point,
        // and it must end with the sequence id and number, here r7:1.
        assertTrue(odpoved(), odpoved().endsWith("|r7:1") && odpoved().split('|')[2] == "15")
        // Stejné pořadí podruhé se nezapíše, jen se znovu odpoví.
        h.hodinky(MostHodinek.CESTA_TAH, "r7;1;A")
        // Sequence 2 for side B must be recorded next to A's point, giving 15 to each pair.
        h.hodinky(MostHodinek.CESTA_TAH, "r7;2;B")
        assertTrue(h.texty().toString(), "Jan / Petr 15" in h.texty() && "Eva / Ola 15" in h.texty())
        // Tah pro jiný zápas se nezapíše.
        h.hodinky(MostHodinek.CESTA_TAH, "r7;3;A;jiny-zapas")
        assertTrue("Jan / Petr 15" in h.texty())
        // An empty query on CESTA_DOTAZ must still reply with the last sequence number received,
        // r7:3, even though that point belonged to another match and was not recorded.
        h.hodinky(MostHodinek.CESTA_DOTAZ, "")
        assertTrue(odpoved().endsWith("|r7:3"))
    }

    @Test
    fun tepZHodinekPlniUcastnikaACsvAJdePoslat() {
        // Měření povolené v přípravě zápasu.
        val h = zapas(t(R.string.souhlas_merit_zapnout))
        listOf("118;1;Steps=10,Calories=2", "132;1;Steps=30,Calories=5").forEach { h.hodinky(MostHodinek.CESTA_TEP, it) }
        // Two samples must produce three lines in the file, one more than the number of samples
        // sent.
        assertEquals(3, File(ZaznamTepu(app).cesta).readLines().size)

        h.klepni("Match progress")
        h.klepni(t(R.string.hraci))
        assertTrue(h.texty().toString(), h.texty().any { t(R.string.graf_tepu) in it })
        h.klepni(t(R.string.poslat_mereni))
        val posli = h.mimoObrazovku().single { it.startsWith("intent: ") }
        // Sharing must send several streams with the text/csv type in a single intent.
        assertTrue(posli, posli.contains(Intent.ACTION_SEND_MULTIPLE) && posli.contains("text/csv") && posli.contains(Intent.EXTRA_STREAM))
    }
}
