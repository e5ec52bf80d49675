/*
 * Renders per-player serve and return statistics for one set. PodaniPoHracich filters and orders
 * the set's players, then draws a heading and one CislaHrace block for each. CislaHrace takes its
 * text colour from LocalBarvyTymu and shows only the rows whose totals are nonzero. When no
 * provider is set, LocalBarvyTymu falls back to the pair pcModraSvetla and pcCervena.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.core.Statistiky
import cz.torbetec.score.core.TymId
import kotlin.Pair
import kotlin.comparisons.compareBy

/**
 * Barvy týmů A a B, ze kterých [CislaHrace] bere barvu hráče.
 */
private val LocalBarvyTymu: ProvidableCompositionLocal<Pair<Color, Color>> =
    staticCompositionLocalOf { pcModraSvetla to pcCervena }

/**
 * Individuální statistiky podání a returnů hráčů v sadě.
 */
@Composable
private fun PodaniPoHracich(sada: Statistiky.Sada) {
    // Players with neither serve nor return points are dropped. The rest are ordered by team
    // ordinal, then by poradi, so each team's players stay grouped in order.
    val hraci = sada.hraci.entries
        .filter { (_, c) -> c.podaniCelkem > 0 || c.returnCelkem > 0 }
        .sortedWith(compareBy({ it.key.tym.ordinal }, { it.key.poradi }))
    // Returning before the heading means a set with no qualifying players draws nothing at all.
    if (hraci.isEmpty()) return
    Text(
        stringResource(R.string.st_podani_po_hracich),
        style = MaterialTheme.typography.titleLarge,
        color = pcBila.copy(alpha = 0.85f),
        fontSize = 13.sp,
        modifier = Modifier.padding(top = 18.dp, bottom = 2.dp),
    )
    for ((hrac, c) in hraci) {
        CislaHrace(hrac.jmeno, hrac.tym, c)
    }
}

/**
 * Draws one player's name in the team colour, followed by their percentage rows.
 */
@Composable
private fun CislaHrace(jmeno: String, tym: TymId, c: Statistiky.Cisla) {
    val barvyTymu = LocalBarvyTymu.current
    // Team A uses the first colour, and every other team uses the second.
    val barva = if (tym == TymId.A) barvyTymu.first else barvyTymu.second
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp)
    ) {
        Text(
            jmeno,
            style = MaterialTheme.typography.titleLarge,
            color = barva,
            fontSize = 15.sp,
        )
        // Each row is shown only when its total is above zero, so no row shows a share of zero
        // attempts.
        if (c.gemuPodano > 0)
            UdajHrace(
                stringResource(R.string.st_gemy_uhajeno),
                "${c.gemuUhajeno}/${c.gemuPodano}",
                c.gemuUhajenoProcenta,
                barva,
            )
        if (c.podaniCelkem > 0)
            // Points won on serve add first-serve and second-serve wins, so 12 and 5 out of 25
            // shows as "17/25".
            UdajHrace(
                stringResource(R.string.st_body_na_podani),
                "${c.poPrvnimVyhrane + c.poDruhemVyhrane}/${c.podaniCelkem}",
                c.bodyNaPodaniProcenta,
                barva,
            )
        if (c.returnCelkem > 0)
            UdajHrace(
                stringResource(R.string.body_na_returnu),
                "${c.returnVyhrane}/${c.returnCelkem}",
                c.returnProcenta,
                barva,
            )
        // Ace and double-fault counts are shown only when maRozhodciho is set, and they have no
        // percentage.
        if (c.maRozhodciho) {
            UdajHrace(stringResource(R.string.st_esa), c.esa.toString(), null)
            UdajHrace(stringResource(R.string.st_dvojchyby), c.dvojchyby.toString(), null)
        }
    }
}
