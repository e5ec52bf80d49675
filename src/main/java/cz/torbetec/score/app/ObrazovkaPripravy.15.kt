/*
 * Renders the account area of the setup screen: with an account it shows the stored email and
 * optional name beside a sign-out button, otherwise an email and password form. The form keeps its
 * input in composition state and runs the suspend sign-in callback in a coroutine tied to this
 * composable. The callback's returned text becomes the status line under the fields.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.data.UlozisteUctu
import kotlinx.coroutines.launch

/**
 * The account is read only; this composable never changes it, so the switch between views depends
 * on the caller passing a new value after prihlas or odhlas.
 */
@Composable fun Prihlaseni(ucet: UlozisteUctu.Ucet?, prihlas: suspend (String, String) -> String?, odhlas: () -> Unit) {
    // Přihlášený účet zobrazí jen e-mail, případně jméno, a vpravo Odhlásit.
    // Přihlašovací pole se zobrazí jen bez účtu.
    if (ucet != null) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(text = ucet.email, color = pcBila, fontSize = 15.sp, style = MaterialTheme.typography.bodyLarge)
                // The name line appears only for a non-blank name, so an account with just an
                // email shows a single line.
                if (ucet.jmeno.isNotBlank()) Text(text = stringResource(R.string.prihlasen_jako, ucet.jmeno), color = pcBila.copy(alpha = 0.55f), fontSize = 12.sp, style = MaterialTheme.typography.bodyMedium)
            }
            TextButton(onClick = odhlas) { }
        }
        // Returning early means the form's remembered state only enters composition while no
        // account is passed, so it starts empty each time the form reappears.
        return
    }
    // Email and password use rememberSaveable and survive configuration changes, while error and
    // busy use plain remember and reset to null and false.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // scope vzniká v těle composable; v onClick se rememberCoroutineScope() volat nedá.
    val scope = rememberCoroutineScope()
    // Editing either field clears the error, so the grey description returns as soon as the user
    // types.
    Jmeno(email, stringResource(R.string.email)) { email = it; error = null }
    OutlinedTextField(value = password, onValueChange = { password = it; error = null }, modifier = Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.heslo)) }, visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), singleLine = true, colors = OutlinedTextFieldDefaults.colors(focusedTextColor = pcBila, unfocusedTextColor = pcBila, cursorColor = pcMicek, focusedBorderColor = pcMicek, unfocusedBorderColor = pcBila.copy(alpha = 0.35f), focusedLabelColor = pcMicek, unfocusedLabelColor = pcBila.copy(alpha = 0.6f)))
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // Chyba přihlášení v červené, jinak šedý popis.
        Text(text = error ?: stringResource(R.string.prihlaseni_popis), modifier = Modifier.weight(1f), color = if (error != null) pcCervena else pcBila.copy(alpha = 0.5f), fontSize = 12.sp, style = MaterialTheme.typography.bodyMedium)
        // busy stays true for the whole suspend call, keeping the button disabled, and the button
        // is also disabled while either field is blank.
        TextButton(onClick = { scope.launch { busy = true; error = prihlas(email, password); busy = false } }, enabled = !busy && email.isNotBlank() && password.isNotBlank()) { }
    }
}
