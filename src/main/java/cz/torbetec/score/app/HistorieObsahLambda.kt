/*
 * Captures model, zavri and zacitZalozkou so that HistorieObsah can later be invoked as a
 * composable function object.
 */
package cz.torbetec.score.app

import androidx.compose.runtime.Composable

private class HistorieObsahLambda(private val model: ZapasViewModel, private val zavri: () -> Unit, private val zacitZalozkou: Int) {
    @Composable
    operator fun invoke() {
        HistorieObsah(model, zavri, zacitZalozkou)
    }
}
