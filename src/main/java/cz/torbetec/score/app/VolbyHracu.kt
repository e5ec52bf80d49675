/*
 * Shows one choice per player of both teams, then a final "none of them" choice. Picking a player
 * stores a key such as "A0" or "B1" in jaVolba and clears jaNikdo. Picking none only sets jaNikdo.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import cz.torbetec.score.R
import cz.torbetec.score.core.TymId
import cz.torbetec.score.core.Tymy

/**
 * Výběr „kdo jsem já" mezi hráči obou týmů (A i B). Hráči se stejným jménem v jednom
 * týmu se rozliší stranou (vpravo/vlevo) podle pozice v seznamu; poslední volba je
 * „nikdo z nich".
 */
@Composable
internal fun FlowRowScope.VolbyHracu(
    tymyTed: Tymy,
    ja: Pair<TymId, Int>?,
    jaNikdo: MutableState<Boolean>,
    vpravoA: MutableState<Int>,
    vpravoB: MutableState<Int>,
    jaVolba: MutableState<String?>,
) {
    for (id in listOf(TymId.A, TymId.B)) {
        val hraci = tymyTed.get(id).hraci
        // Index of this team's right-side player; it matters only when names collide.
        val vpravo = if (id == TymId.A) vpravoA.value else vpravoB.value
        hraci.forEachIndexed { index, jmeno ->
            val duplikovaneJmeno = hraci.count { it == jmeno } > 1
            // Example: team A ["Petr","Petr"] with vpravoA = 1 gives index 0 "vlevo" and index 1
            // "vpravo". Unique names get no side.
            val strana = if (duplikovaneJmeno) {
                val klic = if (index == vpravo) R.string.vpravo else R.string.vlevo
                stringResource(klic)
            } else {
                null
            }
            // listOfNotNull drops a null side, so unique names show without a separator.
            val metka = listOfNotNull(jmeno, strana).joinToString(" · ")
            Volba(
                text = metka,
                zvolena = ja == (id to index),
                barva = barvaTymu(tymyTed.get(id).barva).zvyraznena,
                klik = {
                    jaVolba.value = if (id == TymId.A) "A$index" else "B$index"
                    jaNikdo.value = false
                },
            )
        }
    }
    val nikdoZNich = stringResource(R.string.nikdo_z_nich)
    // Highlighted when ja is null, meaning no player is chosen.
    Volba(nikdoZNich, ja == null) { jaNikdo.value = true }
}
