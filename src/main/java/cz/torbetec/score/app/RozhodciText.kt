/*
 * Chooses between two resource labels by flag: true gives rozhodci_s, and false gives
 * rozhodci_bez.
 */
package cz.torbetec.score.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cz.torbetec.score.R

@Composable
internal fun rozhodciText(sRozhodcim: Boolean): String =
    stringResource(
        if (sRozhodcim) R.string.rozhodci_s else R.string.rozhodci_bez
    )
