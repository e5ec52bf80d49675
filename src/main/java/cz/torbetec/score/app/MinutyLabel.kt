/*
 * Turns a minute count into a localized label and must be called from composition.
 */
package cz.torbetec.score.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cz.torbetec.score.R

/**
 * Zero gets its own resource; for example, 15 formats R.string.minut with 15.
 */
@Composable
internal fun minutyLabel(minut: Int): String =
    if (minut == 0) stringResource(R.string.bez_casu)
    else stringResource(R.string.minut, minut)
