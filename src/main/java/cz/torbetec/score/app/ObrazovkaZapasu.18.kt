/*
 * Shows a rounded dark panel asking who serves, with one row of round player buttons per eligible
 * team, each tinted with that team's base colour. Tapping a button passes the team id and the
 * player's zero-based index to the callback; the composable keeps no state and only reads the
 * match state it is given.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.core.StavZapasu
import cz.torbetec.score.core.TymId
import cz.torbetec.score.core.VolbaPodani

@Composable
private fun VolbaPodavajiciho(
    zapasu: StavZapasu,
    podani: VolbaPodani,
    modifier: Modifier,
    akce: (TymId, Int) -> Unit,
) {
    // ZTymu limits the choice to its one team, while Kdokoli lists both teams, A before B, so the
    // rows appear in that order.
    val týmy = when (podani) {
        is VolbaPodani.ZTymu -> listOf(podani.tym)
        VolbaPodani.Kdokoli -> listOf(TymId.A, TymId.B)
    }
    // Padding before the background leaves a 24 dp margin outside the panel, and the padding after
    // it insets the content inside.
    Column(
        modifier
            .padding(horizontal = 24.dp)
            .background(pcCerna.copy(alpha = 0.94f), RoundedCornerShape(24.dp))
            .padding(horizontal = 18.dp, vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(text = stringResource(R.string.kdo_podava_otazka), color = pcBila, fontSize = 16.sp, style = MaterialTheme.typography.titleLarge)
        for (id in týmy) {
            // The !! throws if the match state has no entry for a listed team, so tymy must hold
            // both A and B whenever Kdokoli is used.
            val tým = zapasu.tymy[id]!!
            val základ = barvaTymu(tým.barva).zaklad
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // idx is passed to akce unchanged and only the fallback label adds one, so a blank
                // second name shows as player 2 but reports index 1.
                tým.hraci.forEachIndexed { idx, jmeno ->
                    Text(
                        text = jmeno.ifBlank { stringResource(R.string.hrac_cislo, idx + 1) },
                        modifier = Modifier
                            .background(základ, CircleShape)
                            .clickable { akce(id, idx) }
                            .padding(horizontal = 18.dp, vertical = 12.dp),
                        color = pcBila,
                        fontSize = 17.sp,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }
    }
}
