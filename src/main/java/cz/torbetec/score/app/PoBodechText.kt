/*
 * Picks a label resource from a point count: only exactly 2 gives po_dvou_bodech, and anything
 * else gives po_ctyrech_bodech.
 */
package cz.torbetec.score.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cz.torbetec.score.R

@Composable
internal fun poBodechText(body: Int): String =
    stringResource(if (body == 2) R.string.po_dvou_bodech else R.string.po_ctyrech_bodech)
