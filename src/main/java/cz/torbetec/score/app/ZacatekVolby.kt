/*
 * Offers a two-option choice in a flow row, with both options bound to one shared
 * MutableState<Boolean>.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import cz.torbetec.score.R

@Composable
internal fun FlowRowScope.ZacatekVolby(zacatekTed: MutableState<Boolean>) {
    Volba(
        stringResource(R.string.zacatek_ted),
        zacatekTed.value
    ) { zacatekTed.value = true }
    // This option receives the negated value, so the two options' flags are always opposite, and
    // each click writes the shared state.
    Volba(
        stringResource(R.string.zacatek_v_cas),
        !zacatekTed.value
    ) { zacatekTed.value = false }
}
