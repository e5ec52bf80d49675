/*
 * Draws a compact language selector: a pill-shaped row shows the selected language's zkratka and
 * an arrow, and tapping it opens a dropdown of every entry in JAZYKY_APLIKACE. The only local
 * state is whether the menu is open. The caller owns the selected language, receives picks through
 * zmen, and must pass the new value back as vybrany for the label and highlight to change.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Language picker: a row that shows the current language code and a dropdown listing all languages.
@Composable
fun VolbaJazyka(vybrany: JazykAplikace, zmen: (JazykAplikace) -> Unit) {
    // Remembered across recompositions; set true by a tap on the row and false on dismiss or after
    // a pick.
    var otevreno by remember { mutableStateOf(false) }

    // Wrapping both in a Box anchors the DropdownMenu to the row, so the menu opens at the pill.
    Box {
        // The click has no ripple because indication is null, and its interaction source is
        // remembered so it survives recomposition.
        Row(
            modifier = Modifier
                .background(pcBila.copy(alpha = 0.06f), CircleShape)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) { otevreno = true }
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                vybrany.zkratka,
                style = MaterialTheme.typography.labelLarge,
                color = pcMicek,
                fontSize = 15.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            Text(
                "▾",
                modifier = Modifier.padding(start = 6.dp),
                color = pcMicek,
                fontSize = 13.sp,
            )
        }

        DropdownMenu(
            expanded = otevreno,
            onDismissRequest = { otevreno = false },
            containerColor = pcCerna,
        ) {
            // An item is highlighted in pcMicek when it equals vybrany. If vybrany is not in the
            // list, no item is highlighted.
            for (aplikace in JAZYKY_APLIKACE) {
                // zmen runs before the menu closes, and nothing here changes vybrany.
                DropdownMenuItem(
                    text = {
                        Text(
                            aplikace.zkratka,
                            color = if (aplikace == vybrany) pcMicek else pcBila,
                        )
                    },
                    onClick = {
                        zmen(aplikace)
                        otevreno = false
                    },
                )
            }
        }
    }
}
