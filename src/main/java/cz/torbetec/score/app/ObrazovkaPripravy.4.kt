/*
 * Renders an account row that switches on whether an account is supplied: null shows a sign-in
 * prompt, and non-null shows the name, sign-out and account deletion. The caller does the real
 * work through three callbacks. The two suspend callbacks report failure as a non-empty string and
 * success as an empty one. Coroutines launched from the composition scope write those results into
 * remembered state, so the row recomposes.
 */
package cz.torbetec.score.app

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.data.UlozisteServeru
import kotlinx.coroutines.launch

/**
 * Řádek účtu. Nepřihlášený uživatel vidí popis a tlačítko pro přihlášení.
 * Přihlášený vidí jméno, e-mail, odhlášení a smazání účtu.
 * Chyba se ukazuje červeně místo popisu.
 */
@Composable
fun UcetPadelScore(
    ucet: UlozisteServeru.Ucet?,
    prihlas: suspend (Activity) -> String,
    odhlas: () -> Unit,
    smaz: suspend () -> String,
) {
    val context = LocalContext.current
    // Coroutines started here are cancelled when this composable leaves the composition, so a
    // sign-in or deletion still running then never writes its result.
    val rozsah = rememberCoroutineScope()
    // Remembered outside both branches, so an error set while signed out stays visible after the
    // account appears, until a later call overwrites it.
    val chyba = remember { mutableStateOf<String?>(null) }
    // True from launch until prihlas returns, disabling the button so repeated taps cannot start
    // overlapping sign-ins.
    val probiha = remember { mutableStateOf(false) }
    val ptaSeNaSmazani = remember { mutableStateOf(false) }

    if (ucet != null) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Text(ucet.jmeno.ifBlank { ucet.email }, color = pcBila, fontSize = 15.sp, style = MaterialTheme.typography.bodyLarge)
                // The e-mail line shows only under a non-blank name; with a blank name the e-mail
                // is already the title above, so it appears once.
                if (ucet.jmeno.isNotBlank() && ucet.email.isNotBlank()) {
                    Text(ucet.email, color = pcBila.copy(alpha = 0.55f), fontSize = 12.sp, style = MaterialTheme.typography.bodyMedium)
                }
            }
            TextButton(onClick = odhlas) { Text(stringResource(R.string.ucet_odhlasit), color = pcBila) }
        }
        Text(
            text = chyba.value ?: stringResource(R.string.ucet_popis),
            color = if (chyba.value != null) pcCervena else pcBila.copy(alpha = 0.5f),
            fontSize = 12.sp,
            style = MaterialTheme.typography.bodyMedium
        )
        // Deletion takes two steps: this only opens the dialog, and confirming closes it before
        // launching smaz.
        TextButton(onClick = { ptaSeNaSmazani.value = true }) {
            Text(stringResource(R.string.ucet_smazat), color = pcCervena)
        }
        if (ptaSeNaSmazani.value) {
            AlertDialog(
                onDismissRequest = { ptaSeNaSmazani.value = false },
                confirmButton = {
                    TextButton(onClick = {
                        ptaSeNaSmazani.value = false
                        rozsah.launch {
                            // An empty result means the account was deleted without error
                            chyba.value = smaz().ifEmpty { null }
                        }
                    }) { Text(stringResource(R.string.ucet_smazat)) }
                },
                dismissButton = {
                    TextButton(onClick = { ptaSeNaSmazani.value = false }) { Text(stringResource(R.string.tlacitko_zpet)) }
                },
                title = { Text(stringResource(R.string.ucet_smazat_titul)) },
                text = { Text(stringResource(R.string.ucet_smazat_text)) },
                containerColor = pcCerna
            )
        }
    } else {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = chyba.value ?: stringResource(R.string.ucet_neprihlasen_popis),
                modifier = Modifier.weight(1f),
                color = if (chyba.value != null) pcCervena else pcBila.copy(alpha = 0.5f),
                fontSize = 12.sp,
                style = MaterialTheme.typography.bodyMedium
            )
            // The click lambda is remembered per context, scope and prihlas, so it is rebuilt only
            // when one of them changes.
            TextButton(
                enabled = !probiha.value,
                onClick = remember(context, rozsah, prihlas) {
                    {
                        // Sign-in needs an Activity; when none is found, an error message is shown
                        // and no coroutine starts.
                        val aktivita = context.findActivity()
                        if (aktivita == null) {
                            chyba.value = context.getString(R.string.ucet_chyba_bez_aktivity)
                        } else {
                            probiha.value = true
                            rozsah.launch {
                                val druh = prihlas(aktivita)
                                // A non-empty result is inserted into the ucet_chyba template; an
                                // empty one clears any earlier error.
                                chyba.value = if (druh.isNotEmpty()) {
                                    context.getString(R.string.ucet_chyba, druh)
                                } else null
                                // Cleared only after prihlas returns, re-enabling the button.
                                probiha.value = false
                            }
                        }
                    }
                }
            ) { Text(stringResource(R.string.ucet_prihlasit), color = pcMicek, fontSize = 15.sp) }
        }
    }
}
