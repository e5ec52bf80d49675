/*
 * Renders one saved match as a tappable list row. It shows each team's colour, players and score
 * columns, then the creation time, and for some finished matches a note. Tapping anywhere on the
 * row calls pokracovat. The cross on the right needs two taps before it calls zahodit. All scores
 * are read from the match state inside the record.
 */
package cz.torbetec.score.app

import android.text.format.DateFormat
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.core.Faze
import cz.torbetec.score.core.TymId
import cz.torbetec.score.data.UlozisteZapasu
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Řádek uloženého zápasu: klik na řádek = pokračovat, křížek vpravo = smazat (po potvrzení).
 */
@Composable
fun RadekZapasu(z: UlozisteZapasu.Zaznam, pokracovat: () -> Unit, zahodit: () -> Unit) {
    val stav = z.obnoveno.zapas.stav
    // Dohrané sety a u nedohraného zápasu ještě rozehraný set
    val sety = stav.dohraneSety.map { it.a to it.b } +
        if (stav.faze != Faze.KONEC) listOf(stav.gemy.a to stav.gemy.b) else emptyList()
    // The row is clicked with indication = null, so pressing it shows no ripple. Remembering the
    // interaction source keeps the same instance across recompositions.
    val interakce = remember { MutableInteractionSource() }
    Row(
        Modifier
            .fillMaxWidth()
            .background(pcBila.copy(alpha = 0.06f), RoundedCornerShape(20.dp))
            .clickable(interactionSource = interakce, indication = null, onClick = pokracovat)
            .padding(start = 16.dp, top = 14.dp, end = 4.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // With zbyvaVymen set, each team shows only its current points in one column.
            // Otherwise it gets one column per set: finished sets 6:4 plus a running set at 2:3
            // give A the columns "6","2" and B the columns "4","3".
            listOf(TymId.A, TymId.B).forEach { id ->
                val sloupce = if (stav.zbyvaVymen != null) listOf(stav.body[id].toString())
                              else sety.map { (a, b) -> (if (id == TymId.A) a else b).toString() }
                // Only finished sets are judged, so during a match vyherce has one entry fewer
                // than sloupce. A tied finished set marks neither team.
                val vyherce = if (stav.zbyvaVymen != null) emptyList()
                              else stav.dohraneSety.map { s ->
                                  if (id == TymId.A) s.a > s.b else s.b > s.a
                              }
                RadekVysledku(
                    stav.tymy[id].barva,
                    stav.tymy[id].hraci.joinToString(" / "),
                    sloupce, vyherce, 22.sp)
            }
            Text(kdyZalozen(z), style = MaterialTheme.typography.bodyMedium, fontSize = 13.sp,
                color = pcBila.copy(alpha = 0.55f), modifier = Modifier.padding(top = 2.dp))
            // The note appears only for a finished match whose naWebu flag is false.
            if (z.dohrany && !z.naWebu)
                Text(stringResource(R.string.jen_v_telefonu),
                    style = MaterialTheme.typography.bodyMedium, fontSize = 12.sp, color = pcMicek,
                    modifier = Modifier.padding(top = 2.dp))
        }
        // První klik na křížek jen žádá potvrzení, až druhý zápas smaže
        var potvrdSmazat by remember(z.id) { mutableStateOf(false) }
        val interakceKrizku = remember { MutableInteractionSource() }
        // The click lambda captures this snapshot. The first tap arms the confirmation, and the
        // handler built after recomposition then deletes.
        val zadost = !potvrdSmazat
        Text(
            if (potvrdSmazat) stringResource(R.string.smazat_opravdu) else "×",
            fontSize = if (potvrdSmazat) 14.sp else 22.sp, color = pcCervena,
            modifier = Modifier
                .clickable(interactionSource = interakceKrizku, indication = null) {
                    if (zadost) potvrdSmazat = true else zahodit()
                }
                .padding(horizontal = 14.dp, vertical = 4.dp)
        )
    }
}

/**
 * Uses the locale's best pattern for day, month, 24-hour hour and minute, so field order and
 * separators follow the device. zalozen is passed to Date as epoch milliseconds.
 */
private fun kdyZalozen(z: UlozisteZapasu.Zaznam): String {
    val loc = Locale.getDefault()
    return SimpleDateFormat(
        DateFormat.getBestDateTimePattern(loc, "dMHHmm"), loc,
    ).format(Date(z.zalozen))
}
