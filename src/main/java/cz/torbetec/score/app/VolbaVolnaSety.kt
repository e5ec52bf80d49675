/*
 * Shows a pair of Volba entries driven by one Boolean state, so exactly one of the two is selected
 * at any time.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import cz.torbetec.score.R

@Composable
internal fun FlowRowScope.VolbaVolnaSety(volnaSety: MutableState<Boolean>) {
    // The first entry is selected when volnaSety is true, and clicking it sets the state to true.
    Volba(
        text = stringResource(R.string.volne_se_sety),
        zvolena = volnaSety.value,
        klik = { volnaSety.value = true }
    )
    Volba(
        text = stringResource(R.string.volne_jen_gemy),
        zvolena = !volnaSety.value,
        klik = { volnaSety.value = false }
    )
}
