/*
 * Shows a match's point history in the colours of its teams, and formats how long ago a moment
 * was. Historie reads the match from the view model, derives a pair of highlighted colours, team A
 * first, and provides them to HistorieObsah through a static composition local.
 */
package cz.torbetec.score.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import cz.torbetec.score.R

/** Barvy týmů pro historii a její pohledy – první tým A, druhý tým B. Výchozí jsou modrá a červená,
 *  kdyby se historie ukázala bez načteného zápasu. */
private val LocalBarvyTymu = androidx.compose.runtime.staticCompositionLocalOf {
    pcModraSvetla to pcCervena
}

/** Doba, která uplynula od [cas] (v milisekundách), v řeči uživatele – do 90 vteřin ve vteřinách,
 *  jinak v minutách. */
@Composable
private fun pred(cas: Long): String {
    // The result is clamped at zero, so a timestamp in the future gives 0 seconds. For example,
    // 125 000 ms ago is 125 s, which is not under 90, so it shows 125 / 60 = 2 minutes.
    val vterin = ((System.currentTimeMillis() - cas) / 1000).coerceAtLeast(0)
    return if (vterin < 90) stringResource(R.string.pred_vterinami, vterin)
    else stringResource(R.string.pred_minutami, vterin / 60)
}

// ---- Historie bodů ---------------------------------------------------------------------------

/** Historie zápasu v barvách jeho týmů; bez načteného zápasu ve výchozích barvách. */
@Composable
fun Historie(model: ZapasViewModel, zavri: () -> Unit, zacitZalozkou: Int = 0) {
    val zapas by model.zapas.collectAsState()
    val tymy = zapas?.stav?.tymy
    // If either the match or its state is null, the same defaults as LocalBarvyTymu are used.
    val barvy = tymy?.let { barvaTymu(it.a.barva).zvyraznena to barvaTymu(it.b.barva).zvyraznena }
        ?: (pcModraSvetla to pcCervena)
    // Because the local is static, a change of colours recomposes the whole history content
    // beneath it.
    androidx.compose.runtime.CompositionLocalProvider(LocalBarvyTymu provides barvy) {
    SmerPodleJazyka { HistorieObsah(model, zavri, zacitZalozkou) } }
}
