/*
 * Maps each Shoda mode to its localized label inside composition.
 */
package cz.torbetec.score.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cz.torbetec.score.R
import cz.torbetec.score.core.Shoda

@Composable
internal fun shodaText(rezim: Shoda): String = stringResource(
    when (rezim) {
        Shoda.STAR_POINT -> R.string.shoda_star_point
        Shoda.VYHODA -> R.string.shoda_vyhody
        Shoda.GOLDEN_POINT -> R.string.shoda_zlaty_bod
    }
)
