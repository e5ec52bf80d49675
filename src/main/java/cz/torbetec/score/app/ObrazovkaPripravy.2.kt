/*
 * Builds the setup card for one team: a header with the team label and colour swatches, then two
 * editable player-name fields. All values are held by the caller, which gets colour picks and name
 * edits through callbacks and passes the new values back in. Each name field keeps only its cursor
 * and selection locally, while its text always follows the caller's value.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.core.Barva

/**
 * Takes the opponent's colour so this picker cannot give both teams the same colour.
 */
@Composable
private fun KartaTymu(
    barva: Barva,
    barvaSoupere: Barva,
    nazev: String,
    hrac1: String,
    hrac2: String,
    modifier: Modifier,
    naZmenuBarvy: (Barva) -> Unit,
    naZmenuHrace1: (String) -> Unit,
    naZmenuHrace2: (String) -> Unit,
) {
    val barvy = barvaTymu(barva)
    Column(
        modifier
            .background(barvy.zaklad, RoundedCornerShape(22.dp))
            .padding(start = 16.dp, top = 6.dp, end = 8.dp, bottom = 14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                nazev,
                Modifier.weight(1f),
                color = barvy.text.copy(alpha = 0.85f),
                fontSize = 13.sp,
                letterSpacing = 1.5.sp,
                style = MaterialTheme.typography.labelLarge,
            )
            // The opponent's colour is not offered
            Barva.entries.filter { it != barvaSoupere }.forEach { moznost ->
                val nazevMoznosti = nazevBarvy(moznost)
                // The 36 dp outer circle is the touch target and carries the colour name for
                // accessibility; the visible swatch is only 20 dp.
                Box(
                    Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .clickable { naZmenuBarvy(moznost) }
                        .semantics { contentDescription = nazevMoznosti },
                    contentAlignment = Alignment.Center,
                ) {
                    // Modifier order matters: the ring is drawn at 20 dp, then the 3 dp padding
                    // shrinks the fill to 14 dp, leaving a gap. The ring is fully opaque only for
                    // the current colour.
                    Box(
                        Modifier
                            .size(20.dp)
                            .border(
                                2.dp,
                                if (moznost == barva) barvy.text else barvy.text.copy(alpha = 0.3f),
                                CircleShape,
                            )
                            .padding(3.dp)
                            .background(barvaTymu(moznost).zvyraznena, CircleShape),
                    )
                }
            }
        }
        // This 8 dp adds to the card's 8 dp end padding, giving 16 dp to match the 16 dp start.
        Column(Modifier.padding(end = 8.dp)) {
            JmenoNaKarte(hrac1, stringResource(R.string.hrac_1), barvy.text, naZmenuHrace1)
            JmenoNaKarte(hrac2, stringResource(R.string.hrac_2), barvy.text, naZmenuHrace2)
        }
    }
}

@Composable
private fun JmenoNaKarte(
    hodnota: String,
    popis: String,
    barvaText: Color,
    naZmenu: (String) -> Unit,
) {
    // A collapsed range at the end of the text, recomputed only when the length changes; for
    // "Novak" it is 5.
    val kurzor = remember(hodnota.length) { TextRange(hodnota.length) }
    // Remembered without a key, so the user's cursor and selection survive while the caller echoes
    // the same text back.
    val (stateValue, setState) = remember { mutableStateOf(TextFieldValue(text = hodnota, selection = kurzor)) }
    // Only when the caller's text differs, for example after it rejects or rewrites an edit, is
    // the text replaced and the cursor moved to the end. After that the texts match, so this does
    // not repeat.
    if (stateValue.text != hodnota) {
        setState(stateValue.copy(text = hodnota, selection = kurzor))
    }

    // Local state is set before the callback so the new selection shows at once, yet the caller's
    // value still wins through the check above.
    TextField(
        value = stateValue,
        onValueChange = {
            setState(it)
            naZmenu(it.text)
        },
        singleLine = true,
        textStyle = MaterialTheme.typography.headlineSmall.copy(
            fontWeight = FontWeight.Bold,
            color = barvaText,
        ),
        placeholder = {
            Text(
                popis,
                color = barvaText.copy(alpha = 0.5f),
            )
        },
        colors = TextFieldDefaults.colors(
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            cursorColor = barvaText,
        ),
        modifier = Modifier.fillMaxWidth(),
    )
}
