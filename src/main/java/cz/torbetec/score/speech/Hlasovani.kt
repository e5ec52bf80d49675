/*
 * Wraps a Mluvci speaker so callers can switch language with a Jazyk value and silence all speech
 * with one flag. Beeps pass straight through, while a sentence is dropped here when mluveniZapnuto
 * is false, before Mluvci applies its own mode filter.
 */
package cz.torbetec.score.speech

import android.content.Context
import cz.torbetec.score.command.Jazyk

/**
 * Hlasové (TTS) ohlášení skóre a případných GEM / SET událostí.
 * Vrstva nad [Mluvci]: ten pípá a mluví, tady se hlídá jazyk a vypínač mluvení.
 */
class Hlasovani(aplikace: Context) {

    val mluvci = Mluvci(aplikace, jazyk = "cs")

    var jazyk: Jazyk = Jazyk.CS
        set(hodnota) {
            // Returning on an unchanged value means Mluvci is not asked to set up the same TTS
            // language again.
            if (field == hodnota) return
            field = hodnota
            mluvci.jazyk = hodnota.kod
        }

    /** Je u systému dostupný hlas pro zvolený jazyk? `null` dokud neskončí inicializace. */
    val hlasKDispozici: Boolean?
        get() = mluvci.hlasKDispozici

    /** Globální vypínač mluvení (uživatelovo nastavení). */
    var mluveniZapnuto = true

    fun pipni() = mluvci.pipni()

    /** [dulezite] = ohlášení konce GAME / SETu — v režimu JEN_GEM_A_SET se čtou jen ta. */
    fun rekni(veta: String, dulezite: Boolean = false) {
        if (mluveniZapnuto) mluvci.rekni(veta, dulezite)
    }

    fun uvolni() = mluvci.uvolni()
}
