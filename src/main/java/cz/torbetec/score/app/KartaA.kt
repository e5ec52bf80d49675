/*
 * Binds team A's state holders to KartaTymu. The current values flow down to the card. Each
 * callback writes the edited colour or name back into its MutableState, which triggers
 * recomposition.
 */
package cz.torbetec.score.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import cz.torbetec.score.core.Barva

/**
 * Karta týmu A (modří hráči) — viz [KartaTymu].
 */
@Composable
internal fun KartaA(
    nazevA: String,
    barvaA: MutableState<Barva>,
    modry1: MutableState<String>,
    modry2: MutableState<String>,
    barvaB: MutableState<Barva>,
    m: Modifier,
) {
    // Team B's colour goes in only as barvaSoupere and is never written here. The team name is
    // uppercased just for display.
    KartaTymu(
        barva = barvaA.value,
        barvaSoupere = barvaB.value,
        nazev = nazevA.uppercase(),
        hrac1 = modry1.value,
        hrac2 = modry2.value,
        modifier = m,
        naZmenuBarvy = { barvaA.value = it },
        naZmenuHrace1 = { modry1.value = it },
        naZmenuHrace2 = { modry2.value = it },
    )
}
