/*
 * Draws one row of a list of options of any type T: an optional coloured dot, then the item's
 * label, highlighted when the item equals the selected one.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun <T> RolovaciPolozka(
    tecka: ((T) -> Color)?,
    text: @Composable (T) -> String,
    p: T,
    vybrana: T
) {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        if (tecka != null) {
            // The outer padding leaves an 8 dp gap before the label. The background covers the 6
            // dp inner padding on every side, so the empty Box becomes a 12 dp dot.
            Box(
                Modifier
                    .padding(end = 8.dp)
                    .background(tecka(p), CircleShape)
                    .padding(6.dp)
            )
        }
        // The selection check uses ==, so any item equal to vybrana is highlighted, not only the
        // same instance.
        Text(
            text(p),
            color = if (p == vybrana) pcMicek else pcBila,
            fontSize = 15.sp,
            fontWeight = if (p == vybrana) FontWeight(800) else FontWeight(500)
        )
    }
}
