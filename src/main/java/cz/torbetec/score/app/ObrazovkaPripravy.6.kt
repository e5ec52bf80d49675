/*
 * Builds parts of a Compose settings screen: a form for the user's first name and surname, plus
 * styled helpers for headings, dark text fields and wrapping rows of selectable chips. MujProfil
 * keeps the typed text in local saveable state and shows it through Jmeno fields. It passes the
 * text back through uloz only when the user presses the save button.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.data.UlozisteNastaveni

@Composable
fun MujProfil(profil: UlozisteNastaveni.Profil, uloz: (String, String) -> Unit) {
    // The state is keyed on the stored value, so it resets whenever the profile passed in changes,
    // for example after a save.
    var jmeno by rememberSaveable(profil.jmeno) { mutableStateOf(profil.jmeno) }
    var prijmeni by rememberSaveable(profil.prijmeni) { mutableStateOf(profil.prijmeni) }
    Jmeno(
        hodnota = jmeno,
        popis = stringResource(R.string.profil_jmeno),
        zmena = { jmeno = it.take(80) },
    )
    Jmeno(
        hodnota = prijmeni,
        popis = stringResource(R.string.profil_prijmeni),
        zmena = { prijmeni = it.take(80) },
    )
    // The save button appears only when the trimmed text differs from the stored profile. With Jan
    // stored, typing "Jan " shows no button. When the button does appear, uloz receives the raw,
    // untrimmed text.
    if (jmeno.trim() != profil.jmeno || prijmeni.trim() != profil.prijmeni) {
        TextButton(onClick = { uloz(jmeno, prijmeni) }) {
            Text(stringResource(R.string.profil_ulozit))
        }
    }
    // An empty kod selects the no-account message. Otherwise the kod is formatted into the
    // profile_kod string.
    Poznamka(
        if (profil.kod.isEmpty()) stringResource(R.string.profil_bez_uctu)
        else stringResource(R.string.profil_kod, profil.kod),
    )
    Poznamka(stringResource(R.string.profil_popis))
}

@Composable
private fun Nadpis(text: String) {
    // The explicit 19sp replaces only titleLarge's font size and keeps the rest of that style.
    Text(
        text,
        style = MaterialTheme.typography.titleLarge,
        color = pcBila,
        fontSize = 19.sp,
    )
}

/** Tmavě v klidu, se zlatým okrajem při zaostření. */
@Composable
private fun Jmeno(hodnota: String, popis: String, zmena: (String) -> Unit) {
    // The body style is enlarged to 20sp. Focused and unfocused containers share the same faint
    // white fill, so on focus only the border, label and cursor switch to pcMicek.
    val stylTextu = MaterialTheme.typography.bodyLarge.copy(fontSize = 20.sp)
    OutlinedTextField(
        value = hodnota,
        onValueChange = zmena,
        label = { Text(popis) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
        textStyle = stylTextu,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = pcBila,
            unfocusedTextColor = pcBila,
            focusedBorderColor = pcMicek,
            unfocusedBorderColor = pcBila.copy(alpha = 0.45f),
            focusedLabelColor = pcMicek,
            unfocusedLabelColor = pcBila.copy(alpha = 0.7f),
            cursorColor = pcMicek,
            focusedContainerColor = pcBila.copy(alpha = 0.06f),
            unfocusedContainerColor = pcBila.copy(alpha = 0.06f),
        ),
    )
}

/**
 * Skládají se do řádků samy a zalomí se.
 */
@Composable
private fun Volby(vypln: @Composable FlowRowScope.() -> Unit) {
    // The same 8dp gap applies between chips in a row and between wrapped rows.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = vypln,
    )
}

/**
 * A non-null barva adds a 10dp coloured dot before the label, and null gives no leading icon.
 * Selected chips switch to a pcMicek fill and border with pcCerna text.
 */
@Composable
private fun Volba(text: String, zvolena: Boolean, barva: Color? = null, klik: () -> Unit) {
    FilterChip(
        selected = zvolena,
        onClick = klik,
        label = {
            Text(text, style = MaterialTheme.typography.labelLarge, fontSize = 15.sp)
        },
        leadingIcon = if (barva != null) {
            { Box(Modifier.size(10.dp).background(barva, CircleShape)) }
        } else null,
        colors = FilterChipDefaults.filterChipColors(
            containerColor = pcBila.copy(alpha = 0.06f),
            labelColor = pcBila.copy(alpha = 0.85f),
            selectedContainerColor = pcMicek,
            selectedLabelColor = pcCerna,
        ),
        border = FilterChipDefaults.filterChipBorder(
            enabled = true,
            selected = zvolena,
            borderColor = pcBila.copy(alpha = 0.35f),
            selectedBorderColor = pcMicek,
        ),
    )
}
