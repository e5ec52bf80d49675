/*
 * Builds two parts of the preparation screen: a composable that asks for measurement consent or,
 * once decided, shows whether measuring is on, and a helper that turns two typed names into a
 * cleaned list. The composable holds no state; it reads Souhlasy and reports choices through
 * callbacks, so its branch changes only when a new Souhlasy is passed in.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.core.Souhlasy

/** Otázka na souhlas s měřením; po rozhodnutí jen stav měření a tlačítko ke změně. */
@Composable
private fun OtazkaMereni(
    souhlasy: Souhlasy,
    onNastav: (Boolean) -> Unit,
    onPriHrani: () -> Unit,
) {
    // A null sbiratZdravi means no answer yet; any non-null value, true or false, switches to the
    // compact status row.
    if (souhlasy.sbiratZdravi == null) {
        Column(
            modifier = Modifier.fillMaxWidth()
                .background(pcBila.copy(alpha = 0.08f), RoundedCornerShape(16.dp))
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(stringResource(R.string.souhlas_merit_otazka), color = pcBila, fontSize = 15.sp)
            Text(stringResource(R.string.souhlas_merit_popis), color = pcBila.copy(alpha = 0.7f), fontSize = 13.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Both choice buttons pass a definite Boolean to onNastav, while the postpone
                // button below calls onPriHrani and records nothing.
                TextButton(onClick = { onNastav(true) }) {
                    Text(stringResource(R.string.souhlas_merit_zapnout), color = pcModra, fontWeight = FontWeight.Bold)
                }
                TextButton(onClick = { onNastav(false) }) {
                    Text(stringResource(R.string.souhlas_merit_nechci), color = pcBila.copy(alpha = 0.8f))
                }
            }
            TextButton(onClick = onPriHrani) {
                Text(stringResource(R.string.souhlas_merit_nastavim_pozdeji), color = pcBila.copy(alpha = 0.75f))
            }
        }
    } else {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label follows meritSmi, not sbiratZdravi, so it shows whatever that property
            // yields.
            Text(
                stringResource(
                    if (souhlasy.meritSmi) R.string.mereni_zapnuto else R.string.mereni_vypnuto,
                ),
                modifier = Modifier.weight(1f),
                color = pcBila.copy(alpha = 0.75f),
                fontSize = 13.sp,
            )
            // Uses the same callback as postponing, so changing the choice and deferring it take
            // one path.
            TextButton(onClick = onPriHrani) {
                Text(stringResource(R.string.mereni_zmenit), color = pcModra)
            }
        }
    }
}

/** Jména bez znaku „|“; když chybí obě, vrátí náhradní jméno. */
private fun jmena(prvni: String, druhy: String, nahradni: String): List<String> {
    // Trimming runs before removing "|", so " a|b " gives "ab", but "a | b" gives "a  b" with
    // inner spaces kept.
    val p = prvni.trim().replace("|", "")
    val d = druhy.trim().replace("|", "")
    // The result always has one or two elements: ("Eva", "  ") gives ["Eva"], and ("|", "") gives
    // [nahradni] because both are empty after cleaning.
    return when {
        p.isEmpty() && d.isEmpty() -> listOf(nahradni)
        p.isEmpty() -> listOf(d)
        d.isEmpty() -> listOf(p)
        else -> listOf(p, d)
    }
}
