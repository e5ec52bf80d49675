/*
 * Runs the delete call and stores its result in chyba.
 */
package cz.torbetec.score.app

import androidx.compose.runtime.MutableState

internal suspend fun smazatUcet(smaz: suspend () -> String?, chyba: MutableState<String?>) {
    chyba.value = smaz()
}
