/*
 * Builds the collapsible header of the match setup screen and the one-line settings summary it
 * shows while collapsed, plus local-time helpers. `souhrn` turns the current settings into
 * localized text joined by " · ", and `Slozitelne` displays it. The parent passes in the expanded
 * flag and a toggle callback. The time helpers convert between today's hour and minute and epoch
 * milliseconds in the device's default time zone.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.core.Format
import cz.torbetec.score.core.Shoda
import java.util.Calendar

// Collapsible header of the match settings; the summary text is shown only while collapsed.
@Composable
private fun Slozitelne(souhrn: String, rozbaleno: Boolean, stiskni: () -> Unit) {
    // The whole pill is one click target with no ripple (`indication` is null), so any tap calls
    // `stiskni`; the expanded state lives in the caller.
    Column(
        Modifier.fillMaxWidth().background(pcBila.copy(alpha = 0.06f), CircleShape)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = stiskni)
            .padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.nastaveni_zapasu), color = pcBila, fontSize = 16.sp, style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            Text(
                stringResource(if (rozbaleno) R.string.skryt else R.string.zmenit),
                color = pcMicek, fontSize = 13.sp, style = MaterialTheme.typography.labelLarge,
            )
        }
        if (!rozbaleno) {
            Text(
                souhrn, color = pcBila.copy(alpha = 0.7f), fontSize = 13.sp,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(top = 3.dp),
            )
        }
    }
}

/**
 * It is composable only because `stringResource` must be called during composition.
 */
@Composable
private fun souhrn(
    tym1: String, tym2: String, format: Format, shoda: Shoda, setySpolu: Int,
    dovybavi12: Int, voleno: Boolean, internet: String, bezJmen: Boolean,
    rozhodci: Boolean, navic: String? = null, vsichniJmenem: Boolean = false,
): String {
    // `AMERICANO` shows only the points target `dovybavi12`; every other format shows the
    // deciding-point rule and then the length, as "rule · length".
    val zapas =
        if (format == Format.AMERICANO) stringResource(R.string.do_bodu, dovybavi12)
        else {
            val vyhra = stringResource(
                when (shoda) {
                    Shoda.GOLDEN_POINT -> R.string.shoda_zlaty_bod
                    Shoda.VYHODA -> R.string.shoda_vyhody
                    Shoda.STAR_POINT -> R.string.shoda_star_point
                },
            )
            // For `VOLNE`, `voleno` chooses between the with-sets and games-only texts, and
            // `setySpolu` is ignored; other formats show the set count.
            val casti =
                if (format == Format.VOLNE) stringResource(if (voleno) R.string.volne_se_sety else R.string.volne_jen_gemy)
                else stringResource(R.string.pocet_setu, setySpolu)
            "$vyhra · $casti"
        }
    // "ne" removes the web part entirely; "liche" and "set" have their own texts, and any other
    // value falls back to the live text. `bezJmen` wins over `vsichniJmenem` when both are true.
    val web = if (internet == "ne") null else stringResource(
        R.string.souhrn_web,
        stringResource(
            when (internet) {
                "liche" -> R.string.sdileni_liche
                "set" -> R.string.sdileni_set
                else -> R.string.sdileni_live
            },
        ),
        stringResource(
            when {
                bezJmen -> R.string.bez_jmen
                vsichniJmenem -> R.string.vsichni_jmenem
                else -> R.string.se_jmeny
            },
        ),
    )
    val rozhc = if (rozhodci) stringResource(R.string.rozhodci_s) else null
    // Null parts are dropped, so tym1 "A", tym2 "B", AMERICANO, internet "ne", no referee and no
    // `navic` give "A / B · " followed by the points text.
    return listOf("$tym1 / $tym2", zapas, web, rozhc, navic)
        .filterNotNull()
        .joinToString(" · ")
}

/**
 * Keeps today's date and the default time zone, and zeroes seconds and milliseconds so equal hour
 * and minute give equal values.
 */
private fun dnesV(hodina: Int, minuta: Int): Long {
    val kal = Calendar.getInstance()
    kal.set(Calendar.HOUR_OF_DAY, hodina)
    kal.set(Calendar.MINUTE, minuta)
    kal.set(Calendar.SECOND, 0)
    kal.set(Calendar.MILLISECOND, 0)
    return kal.timeInMillis
}

/**
 * Same calendar day is checked by year plus day-of-year in the local zone, not by a 24-hour
 * difference.
 */
private fun jeDnes(ms: Long): Boolean {
    val nyni = Calendar.getInstance()
    val tohle = Calendar.getInstance().apply { timeInMillis = ms }
    return nyni.get(Calendar.YEAR) == tohle.get(Calendar.YEAR) &&
        nyni.get(Calendar.DAY_OF_YEAR) == tohle.get(Calendar.DAY_OF_YEAR)
}

/**
 * Reverses `dnesV`: `hodinaZ(dnesV(9, 30))` is 9 and `minutaZ` of it is 30.
 */
private fun hodinaZ(ms: Long) = Calendar.getInstance().apply { timeInMillis = ms }.get(Calendar.HOUR_OF_DAY)

private fun minutaZ(ms: Long) = Calendar.getInstance().apply { timeInMillis = ms }.get(Calendar.MINUTE)
