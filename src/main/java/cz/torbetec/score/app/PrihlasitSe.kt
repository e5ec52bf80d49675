/*
 * Passes the form's email and password to prihlas and treats a null result as success and any
 * string as the error to show.
 */
package cz.torbetec.score.app

import androidx.compose.runtime.MutableState

internal suspend fun prihlasitSe(
    prihlas: suspend (String, String) -> String?,
    email: MutableState<String>,
    heslo: MutableState<String>,
    chyba: MutableState<String?>,
    bezi: MutableState<Boolean>
) {
    chyba.value = prihlas(email.value, heslo.value)
    // Po úspěšném přihlášení se heslo z formuláře vymaže
    if (chyba.value == null) heslo.value = ""
    // Only reached if prihlas returns normally. An exception leaves bezi unchanged.
    bezi.value = false
}
