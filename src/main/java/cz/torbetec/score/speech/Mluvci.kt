/*
 * Drives Android text-to-speech and a tone generator. The TTS engine starts up asynchronously.
 * Until its callback sets pripraveno, rekni silently drops sentences and a language change only
 * stores the code. Once the engine is ready, every language change re-checks whether a voice is
 * available. uvolni must be called at the end to release both engines.
 */
package cz.torbetec.score.speech

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.speech.tts.TextToSpeech
import java.util.Locale

/**
 * Generické mluvení (text-to-speech) — zvuk + jazyk + režim (co se ohlašuje).
 */
class Mluvci(context: Context, jazyk: String = "cs") {

    /** Co se ohlašuje hlasem (pípání se řídí zvlášť přes [pipat]). */
    enum class Rezim { VZDY, JEN_GEM_A_SET, NIKDY }

    var rezim: Rezim = Rezim.VZDY

    /** Globální vypínač pípání (uživatelovo nastavení). */
    var pipat = true

    /** Jazyk TTS (např. "cs", "en") — lze změnit za běhu. */
    var jazyk: String = jazyk
        set(hodnota) {
            field = hodnota
            // Before the engine is ready, the init callback applies the stored code, so a change
            // made early is not lost.
            if (pripraveno) hlasKDispozici = nastavJazyk(hodnota)
        }

    /** Je u systému dostupný hlas pro [jazyk]? `null` dokud neskončí inicializace TTS. */
    var hlasKDispozici: Boolean? = null
        private set

    private var pripraveno = false
    private val tone = ToneGenerator(AudioManager.STREAM_MUSIC, 80)
    private val tts: TextToSpeech = TextToSpeech(context.applicationContext) { stav ->
        pripraveno = stav == TextToSpeech.SUCCESS
        hlasKDispozici = if (pripraveno) nastavJazyk(jazyk) else false
    }

    private fun nastavJazyk(kod: String): Boolean {
        val vysledek = tts.setLanguage(Locale.forLanguageTag(kod))
        // Any other result counts as a usable voice, including a match on language only.
        return vysledek != TextToSpeech.LANG_MISSING_DATA &&
            vysledek != TextToSpeech.LANG_NOT_SUPPORTED
    }

    /** Krátké pípnutí. Nic, pokud je pípání vypnuté. */
    fun pipni() {
        if (!pipat) return
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, 90)
    }

    /** [dulezite] = ohlášení konce GAME / SETu — v režimu JEN_GEM_A_SET se čtou jen ta. */
    fun rekni(veta: String, dulezite: Boolean = false) {
        if (!pripraveno || veta.isBlank() || rezim == Rezim.NIKDY) return
        if (rezim == Rezim.JEN_GEM_A_SET && !dulezite) return
        // QUEUE_FLUSH cuts off any sentence that is still being spoken, so only the latest
        // announcement is heard.
        tts.speak(veta, TextToSpeech.QUEUE_FLUSH, null, "padel")
    }

    fun uvolni() {
        tts.stop()
        tts.shutdown()
        tone.release()
    }
}
