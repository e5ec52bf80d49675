/*
 * Builds three pieces of the match screen: a red warning banner, a small end-match button with a
 * confirmation dialog, and a result card shown when the match is over. The banner and the button
 * talk to ZapasViewModel directly, while the card reads only a StavZapasu snapshot and reports
 * taps through its two callbacks. Each piece decides for itself whether to draw anything, so
 * callers can place them unconditionally.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.core.Format
import cz.torbetec.score.core.StavZapasu

@Composable
private fun Hlaska(s: String?, model: ZapasViewModel) {
    // A null message returns before emitting anything, so the banner takes no space when there is
    // no warning.
    val tx = s ?: return
    // The outer 6 dp top padding sits outside the red background, while the inner 8 dp padding is
    // inside both the background and the clickable area. Tapping anywhere on the red box calls
    // varovaniZobrazeno on the model.
    Text(
        text = tx,
        color = pcBila,
        fontSize = 13.sp,
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier
            .padding(top = 6.dp)
            .background(pcCervena.copy(alpha = 0.92f))
            .clickable { model.varovaniZobrazeno() }
            .padding(8.dp)
    )
}

// Tlačítko pro ukončení zápasu — otevře potvrzovací dialog
@Composable
private fun UkonceniZapasu(model: ZapasViewModel, modifier: Modifier) {
    // The flag is remembered locally, so the open or closed state lives only while this composable
    // stays in composition and is not kept in the view model.
    var dialogOtevren by remember { mutableStateOf(false) }
    // The caller's modifier is applied first, then the 12 dp outer margin, then the circular
    // background and click area, with the pill's inner padding last.
    Text(
        text = stringResource(R.string.ukoncit),
        color = pcBila.copy(alpha = 0.7f),
        fontSize = 12.sp,
        style = MaterialTheme.typography.labelLarge,
        modifier = modifier
            .padding(12.dp)
            .background(skNoc.copy(alpha = 0.72f), CircleShape)
            .clickable { dialogOtevren = true }
            .padding(horizontal = 14.dp, vertical = 7.dp)
    )
    // The dialog is composed only while the flag is true. Dismissing it, cancelling, or confirming
    // all set the flag back to false.
    if (dialogOtevren) {
        SmerPodleJazyka {
            // Confirming closes the dialog before calling ukoncitZapas, so the dialog is already
            // hidden when the match ends.
            AlertDialog(
                onDismissRequest = { dialogOtevren = false },
                confirmButton = {
                    TextButton(onClick = {
                        dialogOtevren = false
                        model.ukoncitZapas()
                    }) { Text(stringResource(R.string.ukoncit)) }
                },
                dismissButton = {
                    TextButton(onClick = { dialogOtevren = false }) {
                        Text(stringResource(R.string.zrusit))
                    }
                },
                title = { Text(stringResource(R.string.ukoncit_zapas)) },
                text = { Text(stringResource(R.string.ukoncit_zapas_dotaz)) },
                containerColor = pcCerna
            )
        }
    }
}

// ── Vítězná karta na konci zápasu ─────────────────────────────────
@Composable
private fun Konec(
    zapasu: StavZapasu,
    modifier: Modifier,
    onStatistiky: () -> Unit,
    onKonec: () -> Unit
) {
    // For every format except VOLNE, the card appears only once a winner is set. VOLNE always
    // shows the card, and a null vitez then reads as a draw.
    val volne = zapasu.pravidla.format == Format.VOLNE
    if (!volne && zapasu.vitez == null) return

    val karta = RoundedCornerShape(28.dp)
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        modifier = modifier
            .padding(16.dp)
            .widthIn(max = 520.dp)
            .fillMaxWidth()
            .background(color = skNoc, shape = karta)
            .border(width = 1.dp, color = pcBila.copy(alpha = 0.10f), shape = karta)
            .padding(horizontal = 22.dp, vertical = 16.dp)
    ) {
        // 1) Kdo vyhrál (nebo remíza)
        Text(
            text = stringResource(if (zapasu.vitez == null) R.string.remiza else R.string.vyhrava),
            color = pcMicek,
            style = MaterialTheme.typography.labelLarge
        )
        // vitez is used as an index into tymy, and that team's players are joined with " / ".
        // Nothing is shown on a draw.
        zapasu.vitez?.let { jejichTym ->
            Text(
                text = zapasu.tymy[jejichTym].hraci.joinToString(" / "),
                color = pcBila,
                fontSize = 34.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = InstrumentSerif,
                textAlign = TextAlign.Center,
                lineHeight = 36.sp
            )
        }
        // 2) Součet výsledku
        if (zapasu.pravidla.format == Format.VOLNE) {
            // When volnaSety is set, sets won are shown, otherwise games, for example "3 : 2".
            val sk = if (zapasu.pravidla.volnaSety) zapasu.ziskaneSety else zapasu.gemy
            Text(
                text = "${sk.a} : ${sk.b}",
                color = pcBila,
                fontSize = 40.sp,
                fontWeight = FontWeight(800),
                fontFamily = archivoCisla
            )
        } else {
            // Formats other than VOLNE show the set-by-set result instead of one total.
            VysledekPoSetech(zapasu)
        }
        // 3) Prohlédnout si průběh a statistiky
        Text(
            text = "${stringResource(R.string.prubeh_a_statistiky)} ›",
            color = pcMicek,
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier
                .fillMaxWidth()
                .border(width = 1.5.dp, color = pcMicek.copy(alpha = 0.6f), shape = CircleShape)
                .clickable { onStatistiky() }
                .padding(vertical = 12.dp)
        )
        // 4) Ukončit zápas a vrátit se
        Button(
            onClick = onKonec,
            modifier = Modifier.fillMaxWidth().height(54.dp),
            colors = ButtonDefaults.buttonColors(containerColor = pcMicek, contentColor = pcCerna)
        ) { Text(stringResource(R.string.ukoncit_a_zpet)) }
    }
}

/**
 * Because this is a getter, every read returns the current pcCervena value.
 */
private val PcCervenaHlaska get() = pcCervena
