/*
 * Runs an Activity-based sign-in, stores the returned error text in chyba and then clears the busy
 * flag.
 */
package cz.torbetec.score.app

import android.app.Activity
import androidx.compose.runtime.MutableState

internal suspend fun prihlasitUcet(
    prihlas: suspend (Activity) -> String?,
    aktivita: Activity,
    chyba: MutableState<String?>,
    bezi: MutableState<Boolean>
) {
    chyba.value = prihlas(aktivita)
    bezi.value = false
}
