/*
 * A composable function object that shows Konec for the given stav; its third argument sets
 * historie.value to true and its fourth calls model.novyZapas().
 */
package cz.torbetec.score.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import cz.torbetec.score.core.StavZapasu

private class KonecZapasuLambda(private val stav: StavZapasu, private val model: ZapasViewModel, private val historie: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        Konec(stav, Modifier, { historie.value = true }, { model.novyZapas() })
    }
}
