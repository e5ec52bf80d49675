/*
 * Composable helpers that lay out rows of match figures. UdajHrace draws a label, a name and an
 * optional percentage, with an optional filled bar beneath. RadekStatistiky and RadekProcent turn
 * each side's counts or percentages into text and pass both the text and the number to Sloupec.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun UdajHrace(popis: String, jmeno: String, procento: Int?, barva: Color? = null) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(modifier = Modifier.fillMaxWidth().padding(top = 3.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The label takes the remaining width through weight, which pushes the name and
            // percentage to the right end of the row.
            Text(text = popis, color = pcBila.copy(alpha = 0.70f), fontSize = 13.sp, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
            Text(text = jmeno, color = pcBila, fontSize = 13.sp, style = MaterialTheme.typography.bodyMedium)
            if (procento != null) Text(text = "  $procento %", color = pcMicek, fontSize = 13.sp, style = MaterialTheme.typography.bodyMedium)
        }
        // Percentage bar, shown only when a colour and a value are given
        if (barva != null && procento != null)
            Box(modifier = Modifier.fillMaxWidth().padding(top = 4.dp).height(6.dp).background(pcBila.copy(alpha = 0.12f), CircleShape), contentAlignment = Alignment.TopStart) {
                // The inner fill is a fraction of the track width, and the value is clamped first:
                // 45 gives 0.45 of the width, 140 gives the full width and -5 gives none.
                Box(modifier = Modifier.fillMaxWidth(procento.coerceIn(0, 100) / 100f).height(6.dp).background(barva, CircleShape))
            }
    }
}


/**
 * The texts default to the plain counts. Callers can override the displayed text while the numbers
 * still go to Sloupec unchanged.
 */
@Composable
private fun RadekStatistiky(popis: String, modrych: Int, cervenych: Int, modryText: String = modrych.toString(), cervenyText: String = cervenych.toString()) = Sloupec(popis, modryText, cervenyText, modrych, cervenych)

@Composable
private fun RadekProcent(popis: String, modryProcent: Int?, modryPoty: Int, modryCelkem: Int, cervenyProcent: Int?, cervenyPoty: Int, cervenyCelkem: Int) {
    // When neither side has any attempts, the whole row is left out.
    if (modryCelkem == 0 && cervenyCelkem == 0) return
    // A side with a null percentage shows a dash and passes 0 as its number. For example, 60, 3
    // and 5 render as "60 % (3/5)".
    Sloupec(popis,
        if (modryProcent == null) "–" else "$modryProcent % ($modryPoty/$modryCelkem)",
        cervenyProcent?.let { "$it % ($cervenyPoty/$cervenyCelkem)" } ?: "–",
        modryProcent ?: 0, cervenyProcent ?: 0)
}
