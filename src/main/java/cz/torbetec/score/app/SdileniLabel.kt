package cz.torbetec.score.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cz.torbetec.score.R

/**
 * Lidský popisek režimu sdílení stavu zápasu; neznámá hodnota znamená „nesdílet".
 */
@Composable
internal fun SdileniLabel(hodnota: String): String = stringResource(
    when (hodnota) {
        "live" -> R.string.sdileni_live
        "set" -> R.string.sdileni_set
        "liche" -> R.string.sdileni_liche
        else -> R.string.sdileni_ne
    }
)
