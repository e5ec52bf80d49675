/*
 * Every helper here draws with the pcBila, pcCerna and pcMicek colours and labelLarge type,
 * changing only alpha and size. Volba shows a chosen option as a solid pcMicek pill with pcCerna
 * text, and an unchosen one as a faint white pill. The plain functions read and write a
 * MutableState<Boolean>, which recomposes its readers, or open PrenosActivity.
 */
package cz.torbetec.score.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.prenos.PrenosActivity

// Small helpers of the match screen: an option caption, a wrapping row of options and a
// selectable option chip, plus the lambdas used by NastaveniZaBehu.

private fun nastaveniZaBehuLambda133(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun nastaveniZaBehuLambda134(state: MutableState<Boolean>, hodnota: Boolean) {
    state.value = hodnota
}

private fun nastaveniZaBehuLambda140Lambda139(context: Context, model: ZapasViewModel): Unit {
    // The transfer state and match link are fetched from the model each time this runs, so they
    // match the model at that moment.
    PrenosActivity.otevri(context, model.stavProPrenos(), model.odkazNaZapas())
    return Unit
}

@Composable
private fun PopisekVolby(text: String) {
    val labelLarge = MaterialTheme.typography.labelLarge
    Text(
        text = text,
        color = pcBila.copy(alpha = 0.5f),
        fontSize = 12.sp,
        style = labelLarge
    )
}

@Composable
private fun RadekVoleb(obsah: @Composable FlowRowScope.() -> Unit) {
    val modifier = Modifier.fillMaxWidth()
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = obsah
    )
}

@Composable
internal fun Volba(text: String, vybrana: Boolean, onClick: () -> Unit) {
    val labelLarge = MaterialTheme.typography.labelLarge
    val color = if (vybrana) pcCerna else pcBila.copy(alpha = 0.8f)
    val modifier = Modifier
    val background = if (vybrana) pcMicek else pcBila.copy(alpha = 0.08f)
    val modifier1 = modifier.background(color = background, shape = CircleShape)
    // Remembering the source keeps one instance across recompositions, and indication = null
    // removes the ripple, so only the colour change signals selection.
    val source = remember { MutableInteractionSource() }
    Text(
        text = text,
        modifier = modifier1
            .clickable(
                interactionSource = source,
                indication = null,
                onClick = onClick
            )
            .padding(horizontal = 14.dp, vertical = 8.dp),
        color = color,
        fontSize = 13.sp,
        style = labelLarge
    )
}
