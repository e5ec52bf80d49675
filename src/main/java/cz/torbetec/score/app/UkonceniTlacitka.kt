/*
 * Lays out two text buttons in a Row; each one first sets ptame to false and then calls the model.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import cz.torbetec.score.R

/** Tlačítka ukončení zápasu: dohrát nyní, nebo ukončit a dohrát příště. */
internal class UkonceniTlacitka(private val model: ZapasViewModel, private val ptame: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        Row(modifier = Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The label is konec_zapasu when model.jeVolnaHra is true and ulozit_zapas otherwise;
            // the text is tinted pcMicek, and the click calls model.dohrat().
            TextButton(
                onClick = {
                    ptame.value = false
                    model.dohrat()
                },
                content = { Text(
                    text = stringResource(if (model.jeVolnaHra) R.string.konec_zapasu else R.string.ulozit_zapas),
                    color = pcMicek,
                ) },
            )
            // Here onClick is passed positionally; clearing ptame before
            // model.ukoncitDohratPriste() dismisses the question whichever button is pressed.
            TextButton({
                ptame.value = false
                model.ukoncitDohratPriste()
            }, content = { Text(stringResource(R.string.dohrat_priste)) })
        }
    }
}
