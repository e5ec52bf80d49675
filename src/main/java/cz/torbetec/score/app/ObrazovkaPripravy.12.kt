package cz.torbetec.score.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cz.torbetec.score.R

/** Vrátí zobrazovaný název motivu. */
@Composable
fun nazevMotivu(aplikace: MotivAplikace): String = when (aplikace.id) {
    "cerna" -> stringResource(R.string.motiv_cerna)
    "tyrkysova" -> stringResource(R.string.motiv_tyrkysova)
    "oranzova" -> stringResource(R.string.motiv_oranzova)
    "ruzova" -> stringResource(R.string.motiv_ruzova)
    "pulnoc" -> stringResource(R.string.motiv_pulnoc)
    else -> "Skoretap"
}

/** Bezpečně načte výčtovou hodnotu podle názvu; při chybě nebo chybějící hodnotě vrátí výchozí. */
private inline fun <reified T : Enum<T>> vyctem(ulozene: String?, vychozi: T): T =
    ulozene?.let { runCatching { enumValueOf<T>(it) }.getOrNull() } ?: vychozi
