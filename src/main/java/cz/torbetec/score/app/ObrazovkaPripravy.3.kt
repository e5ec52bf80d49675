/*
 * Draws one single-line, full-width text field for typing a name, styled so it can sit directly on
 * a coloured surface; it keeps no state of its own, so the caller holds the text and must pass
 * each edit back in through value.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Name field on a card: transparent background, text and indicator tinted with the card colour.
@Composable
private fun JmenoNaKarte(
    value: String,
    popis: String,
    barva: Color,
    onValueChange: (String) -> Unit
) {
    // Focus is shown only through alpha: the indicator drops to 45% when unfocused and the label
    // goes from 85% to 65%. The font starts from the theme's bodyLarge, so theme changes still
    // apply, but size and weight are fixed at 20sp SemiBold.
    TextField(
        value = value,
        onValueChange = onValueChange,
        singleLine = true,
        label = { Text(popis) },
        colors = TextFieldDefaults.colors(
            focusedTextColor = barva,
            unfocusedTextColor = barva,
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            cursorColor = barva,
            focusedIndicatorColor = barva,
            unfocusedIndicatorColor = barva.copy(alpha = 0.45f),
            focusedLabelColor = barva.copy(alpha = 0.85f),
            unfocusedLabelColor = barva.copy(alpha = 0.65f)
        ),
        textStyle = MaterialTheme.typography.bodyLarge.copy(
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold
        ),
        modifier = Modifier.fillMaxWidth()
    )
}
