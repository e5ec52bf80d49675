/*
 * Awaits a sign-in call, then writes its text result and clears the running flag through Compose
 * states the caller observes.
 */
package cz.torbetec.score.app

import android.app.Activity
import androidx.compose.runtime.MutableState

/** Přihlás se Googlem, ulož výsledek jako chybu a ukonči běh. */
internal suspend fun prihlasitPozvanku(
    prihlasGooglem: suspend (Activity) -> String,
    aktivita: Activity,
    chyba: MutableState<String>,
    bezi: MutableState<Boolean>
) {
    val vysledek = prihlasGooglem(aktivita)
    // The returned string is stored unchanged, so any value the sign-in yields becomes the shown
    // error.
    chyba.value = vysledek
    // Reached only after the sign-in call returns normally.
    bezi.value = false
}
