/*
 * Shows a small status bubble for sharing the current match to the scoretap web, plus a dialog
 * that appears when the bubble is tapped. Sdileni reads the share setting, the send state, the
 * last-send value and the scoretap link from ZapasViewModel flows through collectAsState, so any
 * change to them redraws it. The send state sets the bubble's colour and text. A local flag opens
 * the dialog, which can copy or share the match link or call model.smazZWebu to take the match off
 * the web.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.sync.Vysilac

// Bublina se stavem sdílení na web; klik otevře dialog s odkazem na zápas,
// který jde zkopírovat nebo poslat dál.
@Composable
private fun Sdileni(model: ZapasViewModel, modifier: Modifier) {
    // Send state from Vysilac, which drives both the colour and the text below.
    val stav by model.stavSdileni.collectAsState()
    // Only compared with zero here: a positive value selects the sent text, and anything else
    // selects the waiting text.
    val naposledy by model.sdilenoNaposledy.collectAsState()
    val nast by model.sdileni.collectAsState()
    // Vypnuté sdílení = žádná bublina.
    if (!nast.zapnuto) return
    // Kept across recompositions. A tap on the bubble sets it to true, and dismissing the dialog
    // or pressing either dialog button sets it back to false.
    var sdileniOkno by remember { mutableStateOf(false) }
    val odkaz by model.odkazSkoretap.collectAsState()
    // Odkaz na scoretap se zjišťuje při prvním zobrazení bubliny.
    LaunchedEffect(Unit) { model.zjistiOdkazSkoretap() }
    // VZDAL is red and ODESLANO is pcMicek. Every other state, including ZKOUSIM and ODESILAM,
    // uses white at 70% opacity.
    val barva = when (stav) {
        Vysilac.Stav.VZDAL  -> pcCervena
        Vysilac.Stav.ODESLANO -> pcMicek
        else -> pcBila.copy(alpha = 0.7f)
    }
    // VZDAL, ZKOUSIM and ODESILAM each have their own string. ODESLANO and any other state fall to
    // the else branch, which passes naposledy through pred into web_odeslano when it is above zero
    // and otherwise shows web_ceka.
    val text = when (stav) {
        Vysilac.Stav.VZDAL    -> stringResource(R.string.web_nejde)
        Vysilac.Stav.ZKOUSIM  -> stringResource(R.string.web_zkousim)
        Vysilac.Stav.ODESILAM -> stringResource(R.string.web_posilam)
        else -> if (naposledy > 0) stringResource(R.string.web_odeslano, pred(naposledy))
                else stringResource(R.string.web_ceka)
    }
    // Klikatelná bublina s tmavým polopropustným pozadím; klik otevře dialog s odkazem.
    Row(
        modifier = modifier.padding(12.dp)
            .background(skNoc.copy(alpha = 0.72f), CircleShape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) { sdileniOkno = true }
            .padding(horizontal = 14.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) { Text(text, color = barva, fontSize = 12.sp, style = MaterialTheme.typography.labelLarge)
    }
    if (sdileniOkno) {
        // Read during composition so the copy and share click handlers can use it later.
        val kontext = LocalContext.current
        // čtení stavu, aby se dialog překreslil po zjištění odkazu
        odkaz
        // Computed again on every recomposition of the dialog, so it picks up the link once
        // zjistiOdkazSkoretap has found it. It may be null.
        val odkazNaZapas = model.odkazNaZapas()
        // Both buttons close the dialog. The confirm button then also removes the match from the
        // web.
        AlertDialog(
            onDismissRequest = { sdileniOkno = false },
            confirmButton = {
                TextButton(onClick = { sdileniOkno = false; model.smazZWebu() }) {
                    Text(stringResource(R.string.stahnout_z_webu))
                }
            },
            dismissButton = {
                TextButton(onClick = { sdileniOkno = false }) { Text(stringResource(R.string.zavrit)) }
            },
            title = { Text(stringResource(R.string.sdileni_na_scoretap), color = pcBila) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Bez odkazu se adresa ani tlačítka nezobrazují.
                    if (odkazNaZapas != null) {
                        Text(odkazNaZapas, color = pcMicek, fontSize = 13.sp,
                            style = MaterialTheme.typography.bodyMedium)
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.Top) {
                            // Both handlers capture the non-null link from this recomposition
                            // along with the context.
                            TextButton(onClick = { kopirujOdkaz(kontext, odkazNaZapas) }) {
                                Text(stringResource(R.string.kopirovat_odkaz))
                            }
                            TextButton(onClick = { posliOdkaz(kontext, odkazNaZapas) }) {
                                Text(stringResource(R.string.sdilet_odkaz))
                            }
                        }
                    }
                    // Shown whether or not a link exists, so the dialog always explains the remove
                    // action.
                    Text(stringResource(R.string.stahnout_z_webu_popis), color = pcBila.copy(alpha = 0.8f))
                }
            },
            containerColor = pcCerna,
        )
    }
}
