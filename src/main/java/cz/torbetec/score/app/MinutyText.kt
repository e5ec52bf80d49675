/*
 * Formats minutes through R.string.minut inside composition, and zero gets no special case here.
 */
package cz.torbetec.score.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cz.torbetec.score.R

@Composable
internal fun minutyText(minut: Int): String = stringResource(R.string.minut, minut)
