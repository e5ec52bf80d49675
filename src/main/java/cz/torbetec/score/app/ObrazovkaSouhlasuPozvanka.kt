/*
 * Awaits a sign-in call, then writes its text result and clears the running flag through the
 * caller's setters.
 */
package cz.torbetec.score.app

import android.app.Activity

/** Přihlás se Googlem, ulož výsledek jako chybu a ukonči běh. */
internal suspend fun ObrazovkaSouhlasuPrihlaseni(
    prihlasGooglem: suspend (Activity) -> String?,
    aktivita: Activity,
    chyba: (String?) -> Unit,
    bezi: (Boolean) -> Unit
) {
    val vysledek = prihlasGooglem(aktivita)
    // The returned string is stored unchanged, so any value the sign-in yields becomes the shown
    // error.
    chyba(vysledek)
    // Reached only after the sign-in call returns normally.
    bezi(false)
}
