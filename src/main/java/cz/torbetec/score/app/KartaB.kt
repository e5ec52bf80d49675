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
    // Team A's colour goes in only as barvaSoupere and stays read-only here. The team name is
    // uppercased for display.
    KartaTymu(
        barva = barvaB.value,
        barvaSoupere = barvaA.value,
        nazev = nazevB.uppercase(),
        hrac1 = cerveny1.value,
        hrac2 = cerveny2.value,
        modifier = m,
        naZmenuBarvy = { barvaB.value = it },
        naZmenuHrace1 = { cerveny1.value = it },
        naZmenuHrace2 = { cerveny2.value = it },
    )
}
