/*
 * Suspends until model.zkontrolujPrihlaseni returns, then calls model.obnovPartnery only if both
 * souhlasy and ucetServeru currently meet its condition.
 */
package cz.torbetec.score.app

import androidx.compose.runtime.State
import cz.torbetec.score.core.Souhlasy
import cz.torbetec.score.data.UlozisteServeru

internal suspend fun kontrolaPrihlaseni(model: ZapasViewModel, souhlasy: State<Souhlasy>, ucetServeru: State<UlozisteServeru.Ucet?>) {
    model.zkontrolujPrihlaseni()
    // Partneři se obnovují jen u přihlášeného účtu s nevyřízenými okénky souhlasů
    if (souhlasy.value.okenka.isNotEmpty() && ucetServeru.value != null) {
        model.obnovPartnery()
    }
}
