/*
 * Builds a theme chooser. A 42 dp circle shows the swatch of the current theme from
 * LocalMotivAplikace, and tapping it opens a dropdown listing every entry in MOTIVY. Picking an
 * entry passes its id and the Android context to VolbaMotivu.nastav, then closes the menu. The
 * trigger and each menu row draw their swatch through UkazkaMotivu, so each theme looks the same
 * at either size. The only local state is the open flag, which the trigger, the dismiss callback
 * and the item clicks share.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R

// Theme picker: a tappable circle that opens a dropdown list of the available themes,
// and a preview circle that draws one theme's colours.
@Composable
fun VolbaMotivu() {
    // Remembered so the menu stays open across recompositions; only a dismiss or an item click
    // sets it back to false.
    var otevreno by remember { mutableStateOf(false) }
    // Read during composition because the item onClick lambda is not composable and cannot read a
    // CompositionLocal itself.
    val kontext = LocalContext.current
    // One string serves as the trigger's accessibility description and as the menu header.
    val popis = stringResource(R.string.vzhled)
    Box {
        // With indication set to null, tapping the circle shows no ripple.
        Box(
            modifier = Modifier
                .size(42.dp)
                .background(pcBila.copy(alpha = 0.06f), CircleShape)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { otevreno = true }
                .semantics { contentDescription = popis },
            contentAlignment = Alignment.Center
        ) {
            UkazkaMotivu(LocalMotivAplikace.current, velikost = 22.dp)
        }
        // As a sibling of the trigger inside the outer Box, the menu anchors to that Box.
        DropdownMenu(
            expanded = otevreno,
            onDismissRequest = { otevreno = false },
            containerColor = pcCerna
        ) {
            // A dimmed header that cannot be clicked.
            Text(
                popis,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                color = pcBila.copy(alpha = 0.55f),
                fontSize = 12.sp,
                style = MaterialTheme.typography.labelLarge
            )
            MOTIVY.forEach { aplikace ->
                val vybrano = aplikace.id == VolbaMotivu.id
                // The click applies the theme before closing the menu.
                DropdownMenuItem(
                    text = {
                        Text(
                            aplikace.nazev,
                            color = if (vybrano) pcMicek else pcBila,
                            fontSize = 15.sp,
                            fontWeight = if (vybrano) FontWeight.Bold else FontWeight.Normal,
                            style = MaterialTheme.typography.labelMedium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    },
                    onClick = {
                        VolbaMotivu.nastav(kontext, aplikace.id)
                        otevreno = false
                    },
                    leadingIcon = { UkazkaMotivu(aplikace, velikost = 16.dp) }
                )
            }
        }
    }
}

@Composable
private fun UkazkaMotivu(aplikace: MotivAplikace, velikost: Dp) {
    Box(
        modifier = Modifier
            .size(velikost)
            .background(aplikace.pozadi, CircleShape)
            .border(1.5.dp, pcBila.copy(alpha = 0.35f), CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // The inner dot is 45% of the swatch size: 9.9 dp in the 22 dp trigger swatch and 7.2 dp
        // in a 16 dp menu icon.
        Box(
            modifier = Modifier
                .size(velikost * 0.45f)
                .background(aplikace.zvyrazneni, CircleShape)
        )
    }
}
