/*
 * Checks when Mluvci and Hlasovani actually speak through TextToSpeech. It observes them through
 * Robolectric's shadow of the last created engine and of ToneGenerator.
 */
package cz.torbetec.score.speech

import android.speech.tts.TextToSpeech
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToneGenerator

@RunWith(RobolectricTestRunner::class)
class MluvciTest {

    @Test
    fun mluviAzKdyzJeHlasPripravenyARezimToPusti() {
        val mluvci = Mluvci(RuntimeEnvironment.getApplication(), "en")
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Text given before the engine reports SUCCESS is dropped, not queued: it never appears in
        // the spoken list below.
        mluvci.rekni("before")
        assertNull(tts.lastSpokenText)

        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        mluvci.rekni("Deuce.")
        assertEquals("Deuce.", tts.lastSpokenText)

        mluvci.rezim = Mluvci.Rezim.JEN_GEM_A_SET
        // JEN_GEM_A_SET silences ordinary calls and lets through only those marked dulezite.
        mluvci.rekni("Fifteen love.")
        mluvci.rekni("Game Blue.", dulezite = true)
        assertEquals(listOf("Deuce.", "Game Blue."), tts.spokenTextList)

        mluvci.pipni()
        mluvci.pipat = false
        mluvci.pipni()
        // Only the beep made before pipat was cleared is played.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
    }

    @Test
    fun vypnuteMluveniNicNerekne() {
        val hlas = Hlasovani(RuntimeEnvironment.getApplication())
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        hlas.mluveniZapnuto = false
        // With mluveniZapnuto false, nothing reaches the engine, even after a successful init.
        hlas.rekni("Shoda.")
        assertNull(tts.lastSpokenText)
    }
}
