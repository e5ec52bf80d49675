/*
 * Labels a set type inside composition: true selects set_super_tie_break, and false selects
 * set_normalni.
 */
package cz.torbetec.score.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cz.torbetec.score.R

@Composable
internal fun setTypText(superTb: Boolean): String =
    stringResource(
        if (superTb) R.string.set_super_tie_break else R.string.set_normalni
    )
