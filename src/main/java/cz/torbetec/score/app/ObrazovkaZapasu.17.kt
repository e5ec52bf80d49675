/*
 * Renders one labelled statistic: texts on top and a proportional two-colour bar beneath. The team
 * colours come from a composition local that falls back to pcModraSvetla and pcCervena unless a
 * provider overrides it. Sloupec takes raw integer scores and turns them into row weights itself,
 * so callers pass counts, not fractions. popisStran is a plain function and needs no composition.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.core.ProhazovaniStran

// A composable score column: a row with three texts, then a split bar whose two halves
// follow the given scores, plus a helper that maps a side-switching rule to its string resource.
private val LocalBarvyTymu = staticCompositionLocalOf<Pair<Color, Color>> { pcModraSvetla to pcCervena }

@Composable
private fun Sloupec(centerText: String, leftText: String, rightText: String, leftScore: Int, rightScore: Int){
    // Clamping to 1 avoids dividing by zero when both scores are 0. Both halves then get weight
    // 0.0001 and the bar splits evenly. For example, 3 and 1 give a total of 4 and weights of
    // about 0.75 and 0.25.
    val total = (leftScore + rightScore).coerceAtLeast(1)
    // The first colour of the pair paints the left half and the second paints the right.
    val (leftColor, rightColor) = LocalBarvyTymu.current
    Column(modifier = Modifier
        .fillMaxWidth()
        .padding(top = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        Row (
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ){
            Text(
                text = leftText,
                color = pcBila,
                style = MaterialTheme.typography.titleLarge,
                fontSize = 14.sp
            )

            // Weight 1 gives the centre label all the space between the side texts, so a long
            // label wraps here instead of pushing them out.
            Text(
                modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                text = centerText,
                color = pcBila.copy(alpha = 0.7f),
                style = MaterialTheme.typography.bodyMedium,
                fontSize = 13.sp,
                textAlign = TextAlign.Center
            )
            Text(
                text = rightText,
                color = pcBila,
                style = MaterialTheme.typography.titleLarge,
                fontSize = 14.sp
            )
        }

        // The faint pill background shows as a track behind the two halves. Each half is rounded
        // on its own.
        Row (
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp).background(pcBila.copy(alpha = 0.08f), CircleShape),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ){
            // The small offset keeps the weight positive when a score is zero
            Box(
                modifier = Modifier.weight(leftScore.coerceAtLeast(0).toFloat() /total + 0.0001f).background(leftColor, CircleShape).padding(vertical = 3.dp)
            )
            Box(
                modifier = Modifier.weight(rightScore.coerceAtLeast(0).toFloat() /total + 0.0001f).background(rightColor, CircleShape).padding(vertical = 3.dp)
            )
        }
    }
}

/**
 * The when is an expression with no else, so every ProhazovaniStran case must be listed. A new
 * case stops compilation until it is mapped here.
 */
private fun popisStran(p: ProhazovaniStran): Int = when(p){
    ProhazovaniStran.NIKDY -> R.string.strany_nikdy
    ProhazovaniStran.PO_LICHYCH_GEMECH -> R.string.strany_liche
    ProhazovaniStran.PO_SETU -> R.string.strany_set
}
