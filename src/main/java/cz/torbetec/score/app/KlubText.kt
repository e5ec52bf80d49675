package cz.torbetec.score.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cz.torbetec.score.R

/** Název klubu pro identifikátor; `null` = „žádný". */
@Composable
internal fun klubText(kluby: List<Pair<String, String>>, nazev: String?): String =
    if (nazev == null) stringResource(R.string.klub_zadny)
    else kluby.first { it.first == nazev }.second
