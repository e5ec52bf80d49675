/*
 * Robolectric tests drive the home screen through Hostitel by passing on-screen labels to klepni
 * and reading every drawn string back with texty. They check the greeting and version on start,
 * that each tile opens its own screen and back returns home, that a deep link opens the invitation
 * dialog, that the FAQ keeps one answer open, and that theme and language changes alter what is
 * drawn. Expected texts come from the app's string resources, so the assertions follow the current
 * locale instead of fixed wording.
 */
package cz.torbetec.score.app

import cz.torbetec.score.Hostitel
import cz.torbetec.score.R
import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.Image
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The fixed screen size keeps the layout stable, so the pixel sampled in barvaTlacitka falls on
 * the same element on every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DomuTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun t(id: Int) = app.getString(id)

    @Test
    fun startUkazeDomovSPozdravemAVerzi() {
        val texty = Hostitel().texty()
        // Passing texty().toString() as the message prints all drawn strings when the assertion
        // fails.
        assertTrue(texty.toString(), t(R.string.domu_vitej) in texty)
        assertTrue(t(R.string.domu_nic) in texty)
        // The version is matched as a literal, so this test fails as soon as the displayed version
        // changes.
        assertTrue("0.99.10" in texty)
    }

    @Test
    fun kazdaDlazdiceOtevreSvouObrazovkuAZpetVratiDomu() {
        val h = Hostitel()
        // Each pair maps a tile label to a text that should appear on the screen the tile opens.
        listOf(
            R.string.dl_moje to R.string.moje_zapasy_popis,
            R.string.dl_turnaj to R.string.z_turnaje_popis,
            R.string.dl_ucet_ne to R.string.profil_nadpis,
            R.string.dl_souhlasy to R.string.okenko_nadpis,
            R.string.dl_otazky to R.string.faq_o1,
            R.string.domu_novy to R.string.prvni_gem_podava,
        ).forEach { (dlazdice, naObrazovce) ->
            h.klepni(t(dlazdice))
            // The match ignores case and accepts a substring, so upper-case headings and longer
            // lines still count.
            assertTrue(h.texty().toString(), h.texty().any { t(naObrazovce).uppercase() in it.uppercase() })
            h.zpet()
            // Checking for the greeting after each back makes every tile start from the home
            // screen.
            assertTrue(t(R.string.domu_vitej) in h.texty())
        }
        h.klepni(t(R.string.dl_web))
        // The web tile leaves the app, so the check looks for a VIEW intent with an https address
        // among the off-screen events.
        assertTrue(h.mimoObrazovku().any { it.startsWith("intent: android.intent.action.VIEW https://") })
    }

    @Test
    fun pozvankaZOdkazuOtevreSouhlasyPoNacteni() {
        val h = Hostitel("skoretap://klub/tk_praha")
        assertTrue(h.texty().toString(), t(R.string.pozvanka_nadpis) in h.texty())
        h.klepni(t(R.string.zpet))
        // The second link arrives in https form while the app is already running, after the first
        // dialog was closed, and it must open the dialog again.
        h.odkaz("https://score-app.example/pozvanka?id=padel_brno")
        assertTrue(t(R.string.pozvanka_nadpis) in h.texty())
    }

    @Test
    fun castaOtazkaUkazeJenJednuOdpoved() {
        val h = Hostitel()
        h.klepni(t(R.string.dl_otazky))
        h.klepni(t(R.string.faq_o1))
        assertTrue(h.texty().any { t(R.string.faq_a1) in it })
        h.klepni(t(R.string.faq_o2))
        assertTrue(h.texty().any { t(R.string.faq_a2) in it })
        // Opening the second question must close the first, so no drawn line may still contain the
        // first answer.
        assertTrue(h.texty().none { t(R.string.faq_a1) in it })
    }

    @Test
    fun motivAJazykMeniCoSeKresli() {
        val h = Hostitel()
        val pred = barvaTlacitka(h)
        h.klepni(t(R.string.vzhled))
        h.klepni(t(R.string.motiv_oranzova))
        assertNotEquals(pred, barvaTlacitka(h))

        // The language picker is found by its literal label, which holds only while the app shows
        // English. After CZ is picked, the Czech greeting must be drawn.
        h.klepni("EN ▾")
        h.klepni("CZ")
        assertTrue(h.texty().toString(), "Vítej!" in h.texty())
    }

    // Barva uprostřed tlačítka Nový zápas.
    private fun barvaTlacitka(h: Hostitel): Int {
        // The screenshot goes through a temporary PNG and is decoded with Skia, so the colour is
        // read from real pixels.
        val soubor = java.io.File.createTempFile("domu", ".png")
        h.snimek(soubor)
        val b = Bitmap.makeFromImage(Image.makeFromEncoded(soubor.readBytes()))
        return b.getColor(60, 163)
    }
}
