/*
 * Mirrors KartaA for team B. Its colour and both red player names are read from MutableState and
 * written back through the card's callbacks.
 */
package cz.torbetec.score.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import cz.torbetec.score.core.Barva

/**
 * Karta týmu B (červení hráči) — viz [KartaTymu].
 */
@Composable
internal fun KartaB(
    nazevB: String,
    barvaB: MutableState<Barva>,
    cerveny1: MutableState<String>,
    cerveny2: MutableState<String>,
    barvaA: MutableState<Barva>,
    m: Modifier,
) {
    // Team A's colour goes in only as soupero and stays read-only here. The team name is
    // uppercased for display.
    KartaTymu(
        barva = barvaB.value,
        soupero = barvaA.value,
        nazev = nazevB.uppercase(),
        jmeno1 = cerveny1.value,
        jmeno2 = cerveny2.value,
        modifier = m,
        onBarva = { barvaB.value = it },
        onJmeno1 = { cerveny1.value = it },
        onJmeno2 = { cerveny2.value = it },
    )
}
