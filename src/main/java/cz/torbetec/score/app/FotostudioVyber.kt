/*
 * Renders one toggle chip per available score item and one chip for player names, and writes each
 * choice straight into the shared states.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import cz.torbetec.score.R
import cz.torbetec.score.core.Studio

internal class FotostudioVyber(
    private val data: Studio.Data, private val texty: StudioKresleni.Texty,
    private val vyber: MutableState<List<Studio.Polozka>>, private val jmena: MutableState<Boolean>,
) {
    @Composable
    fun FlowRowScope.Content() {
        data.dostupne.forEach { polozka ->
            val vybrano = polozka in vyber.value
            Cip(texty.popisky[polozka].orEmpty(), vybrano, onClick = remember(polozka, data) {
                { vyber.value = when {
                    // Removal drops only that item and keeps the others in their current order.
                    polozka in vyber.value -> vyber.value - polozka
                    else -> data.dostupne.filter { it in vyber.value || it == polozka }
                } }
            })
        }
        Cip(stringResource(R.string.studio_jmena), vybrano = jmena.value,
            onClick = remember { { jmena.value = !jmena.value } })
    }
}
