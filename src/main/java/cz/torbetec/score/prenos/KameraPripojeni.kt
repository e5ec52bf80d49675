/*
 * Compose UI for linking a camera to the match broadcast. KameraTlacitko collects model.kamera: a
 * null value means no camera is linked, and a non-null value is a code that Kamera.ukaz formats
 * for the label. The code is also passed into KameraDialog, so the open dialog switches from the
 * pairing view to the code view whenever the flow emits a new value. In the pairing view,
 * model.zalozKameru is launched with the chosen name-transfer option, and that option is saved
 * through KlicPrenosu only when no error comes back. KameraKZapasu is a separate entry point: the
 * typed text goes through Kamera.cisti; a non-null result lets PrenosActivity.otevriKameru open
 * that camera, a null one shows an error under the field.
 */
package cz.torbetec.score.prenos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cz.torbetec.score.R
import cz.torbetec.score.app.ZapasViewModel
import cz.torbetec.score.app.pcBila
import cz.torbetec.score.app.pcCerna
import cz.torbetec.score.app.pcCervena
import cz.torbetec.score.app.pcMicek

import kotlinx.coroutines.launch

/**
 * Tlačítko kamery. Je-li kamera připojená, nese její kód; klepnutí otevře dialog kamery.
 */
@Composable
fun KameraTlacitko(model: ZapasViewModel) {
    // Whether the dialog is shown is held in plain remember, so it is not kept across activity
    // recreation.
    var ukazDialog by remember { mutableStateOf(false) }
    // Each emission recomposes both the label and the open dialog, because the dialog receives kod
    // as a parameter.
    val kod by model.kamera.collectAsState()

    TextButton(onClick = { ukazDialog = true }) {
        Text(
            text = kod?.let { stringResource(R.string.kamera_pripojena, Kamera.ukaz(it)) }
                ?: stringResource(R.string.kamera_tlacitko),
            color = pcMicek,
        )
    }

    if (ukazDialog) {
        // The dialog has no visibility state of its own, so every closing path must call this
        // lambda to reset the flag.
        KameraDialog(model, kod) { ukazDialog = false }
    }
}

@Composable
private fun KameraDialog(model: ZapasViewModel, kod: String?, zavri: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Výchozí volba přenosu jmen je ta naposledy uložená.
    var jmena by remember { mutableStateOf(KlicPrenosu.jmena(context)) }
    // Holds a string resource id returned by zalozKameru. Null means either that nothing has been
    // tried yet or that the last attempt succeeded.
    var chyba by remember { mutableStateOf<Int?>(null) }
    // Set before the coroutine starts and cleared when it ends. This keeps Continue disabled so
    // repeated taps cannot start parallel zalozKameru calls.
    var bezi by remember { mutableStateOf(false) }

    AlertDialog(
        containerColor = pcCerna,
        onDismissRequest = zavri,
        title = { Text(stringResource(R.string.kamera_tlacitko)) },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                if (kod == null) {
                    Text(stringResource(R.string.kamera_popis), color = pcBila, fontSize = 14.sp)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            stringResource(R.string.prenos_jmena),
                            modifier = Modifier.weight(1f),
                            color = pcBila,
                        )
                        Switch(checked = jmena, onCheckedChange = { jmena = it })
                    }
                    // The error is shown only in the pairing view. After a successful link, the
                    // code view replaces it.
                    chyba?.let { Text(stringResource(it), color = pcCervena, fontSize = 14.sp) }
                } else {
                    Text(
                        Kamera.ukaz(kod),
                        fontSize = 34.sp,
                        fontWeight = FontWeight(800),
                        letterSpacing = 2.sp,
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        color = pcMicek,
                    )
                    Text(
                        stringResource(R.string.kamera_kod_popis),
                        color = pcBila,
                        fontSize = 14.sp,
                    )
                }
            }
        },
        confirmButton = {
            if (kod == null) {
                TextButton(
                    enabled = !bezi,
                    onClick = {
                        bezi = true
                        scope.launch {
                            // The coroutine belongs to rememberCoroutineScope, so it is cancelled
                            // if the dialog leaves composition before zalozKameru returns.
                            chyba = model.zalozKameru(jmena)
                            // The switch value is persisted only after success. A failed attempt
                            // leaves the stored default unchanged, and the next dialog opens with
                            // that default.
                            if (chyba == null) KlicPrenosu.ulozJmena(context, jmena)
                            bezi = false
                        }
                    },
                ) { Text(stringResource(R.string.pokracovat)) }
            } else {
                TextButton(onClick = zavri) { Text(stringResource(R.string.zavrit)) }
            }
        },
        dismissButton = {
            if (kod == null) {
                TextButton(onClick = zavri) { Text(stringResource(R.string.zrusit)) }
            } else {
                // Disconnecting closes the dialog right away. The button label then follows
                // whatever value model.kamera emits next.
                TextButton(onClick = {
                    model.odpojKameru()
                    zavri()
                }) { Text(stringResource(R.string.kamera_odpojit)) }
            }
        },
    )
}

/**
 * Tlačítko s dialogem, ve kterém se zadá kód kamery a otevře se její přenos k zápasu.
 */
@Composable
fun KameraKZapasu(
    modifier: Modifier = Modifier,
    tlacitko: (@Composable (onClick: () -> Unit) -> Unit)? = null,
) {
    val context = LocalContext.current
    var otevreno by remember { mutableStateOf(false) }
    var vstup by remember { mutableStateOf("") }
    // Set when Continue is tapped with a code of the wrong shape; editing the code clears it.
    var spatne by remember { mutableStateOf(false) }

    // Slot pro vlastní tlačítko, nebo výchozí odkaz, když se nic nepředá.
    if (tlacitko != null) tlacitko { otevreno = true }
    else TextButton(modifier = modifier, onClick = { otevreno = true }) {
        Text(stringResource(R.string.kamera_pripojit), color = pcMicek)
    }

    // The return comes after the button, so the button is always drawn. vstup is not cleared on
    // close, so reopening shows the previous input.
    if (!otevreno) return

    // Recomputed on every recomposition from the current input. Continue stays disabled (its text
    // dimmed to 0.4 alpha) only while nothing is typed.
    val kod = Kamera.cisti(vstup)
    // Confirming a valid code closes the dialog first and then opens the camera; a code of the
    // wrong shape keeps the dialog open and shows the error under the field.
    AlertDialog(
        containerColor = pcCerna,
        onDismissRequest = { otevreno = false },
        title = { Text(stringResource(R.string.kamera_pripojit)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
                Text(stringResource(R.string.kamera_k_zapasu_popis), color = pcBila, fontSize = 14.sp)
                OutlinedTextField(
                    value = vstup,
                    onValueChange = { vstup = it.take(12); spatne = false },
                    label = { Text(stringResource(R.string.kamera_kod)) },
                    isError = spatne,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                )
                if (spatne) Text(stringResource(R.string.kamera_spatny_kod), color = pcCervena, fontSize = 14.sp)
            }
        },
        confirmButton = {
            val lzePokracovat = vstup.isNotBlank()
            TextButton(
                enabled = lzePokracovat,
                onClick = {
                    if (kod != null) {
                        otevreno = false
                        PrenosActivity.otevriKameru(context, kod)
                    } else {
                        spatne = true
                    }
                },
            ) { Text(stringResource(R.string.pokracovat), color = if (lzePokracovat) pcMicek else pcBila.copy(alpha = 0.4f)) }
        },
        dismissButton = { TextButton(onClick = { otevreno = false }) { Text(stringResource(R.string.zrusit)) } },
    )
}
