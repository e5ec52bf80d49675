/*
 * Maps each ProhazovaniStran mode to its localized label inside composition.
 */
package cz.torbetec.score.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cz.torbetec.score.R
import cz.torbetec.score.core.ProhazovaniStran

@Composable
internal fun stranyText(rezim: ProhazovaniStran): String = stringResource(
    when (rezim) {
        ProhazovaniStran.PO_LICHYCH_GEMECH -> R.string.strany_liche_gemy
        ProhazovaniStran.PO_SETU -> R.string.strany_po_setu
        ProhazovaniStran.NIKDY -> R.string.strany_nikdy
    }
)
