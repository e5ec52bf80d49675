/*
 * Renders a generic labelled selector: a rounded pill shows the current value and opens a menu of
 * all items when tapped. Items are turned into text by the caller's text function and can carry an
 * optional coloured dot from tecka. Picking an item calls zmen and closes the menu. The selected
 * value is never stored here, so the caller must feed the new value back in as vybrana.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Dropdown field: a label above a clickable pill that opens a menu of items.
@Composable
private fun <T> Rolovaci(
    label: String,
    polozky: List<T>,
    vybrana: T,
    text: @Composable (T) -> String,
    modifier: Modifier = Modifier,
    tecka: ((T) -> Color)? = null,
    zmen: (T) -> Unit,
) {
    // Only the open or closed state lives here. If the caller ignores zmen and keeps passing the
    // old vybrana, the pill keeps showing the old item.
    var otevreno by remember { mutableStateOf(false) }
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(label, style = MaterialTheme.typography.bodyMedium, color = pcBila.copy(alpha = 0.7f), fontSize = 13.sp)
        Box {
            // This remembered source, together with indication = null, makes the pill clickable
            // without a ripple or other press feedback.
            val source = remember { MutableInteractionSource() }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(pcBila.copy(alpha = 0.06f), CircleShape)
                    .clickable(interactionSource = source, indication = null) { otevreno = true }
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The dot is a 12dp circle: an empty box sized only by 6dp padding on every side,
                // with an 8dp gap outside the coloured background.
                if (tecka != null) {
                    Box(
                        Modifier
                            .padding(end = 8.dp)
                            .background(tecka(vybrana), CircleShape)
                            .padding(6.dp)
                    )
                }
                // weight(1f) lets the text fill the free width and push the arrow to the right
                // edge. maxLines = 1 keeps the pill one line high.
                Text(text(vybrana), style = MaterialTheme.typography.labelLarge, color = pcBila, fontSize = 15.sp, maxLines = 1, modifier = Modifier.weight(1f))
                Text("▾", color = pcMicek, fontSize = 13.sp)
            }
            // The menu anchors to the enclosing Box, so it opens at the pill. A tap outside closes
            // it through onDismissRequest.
            DropdownMenu(
                expanded = otevreno,
                onDismissRequest = { otevreno = false },
                containerColor = pcCerna,
            ) {
                // Items appear in list order, and an empty list gives an empty menu. The highlight
                // compares items with ==, so several items equal to vybrana would all be
                // highlighted.
                polozky.forEach { polozka ->
                    DropdownMenuItem(
                        text = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                if (tecka != null) {
                                    Box(
                                        Modifier
                                            .padding(end = 8.dp)
                                            .background(tecka(polozka), CircleShape)
                                            .padding(6.dp)
                                    )
                                }
                                // The selected item is highlighted
                                Text(text(polozka), color = if (polozka == vybrana) pcMicek else pcBila)
                            }
                        },
                        onClick = { zmen(polozka); otevreno = false },
                    )
                }
            }
        }
    }
}
