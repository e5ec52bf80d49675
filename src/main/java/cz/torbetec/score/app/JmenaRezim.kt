/*
 * Maps the numeric player-name sharing level to a localized label. Any value other than 1 or 2,
 * including 0 or negatives, falls back to the with-names label.
 */
package cz.torbetec.score.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cz.torbetec.score.R

/**
 * Lidský popisek režimu sdílení jmen hráčů.
 *
 * [hodnota] je číselná úroveň: 1 = všichni jménem, 2 = bez jmen, jinak se jmény.
 */
@Composable
internal fun JmenaRezim(hodnota: Int): String = stringResource(
    when (hodnota) {
        1 -> R.string.vsichni_jmenem
        2 -> R.string.bez_jmen
        else -> R.string.se_jmeny
    }
)
