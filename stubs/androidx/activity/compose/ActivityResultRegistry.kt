/*
 * Stand-in for androidx.activity.compose.rememberLauncherForActivityResult and
 * ManagedActivityResultLauncher (androidx.activity is not served on Maven Central). launch starts
 * the contract's intent with startActivityForResult on the activity from LocalContext; the answer
 * comes back through the activity's onActivityResult (under Robolectric:
 * shadowOf(activity).receiveResult(intent, resultCode, data)) and goes through the contract's
 * parseResult to the latest onResult.
 */
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

class ManagedActivityResultLauncher<I, O> internal constructor(
    private val aktivita: ComponentActivity,
    private val kod: Int,
    private val kontrakt: State<ActivityResultContract<I, O>>,
    private val naVysledek: State<(O) -> Unit>,
) {
    fun launch(input: I) {
        val k = kontrakt.value
        aktivita.cekajiciVysledky[kod] = { resultCode, data -> naVysledek.value(k.parseResult(resultCode, data)) }
        aktivita.startActivityForResult(k.createIntent(aktivita, input), kod)
    }
}

@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit,
): ManagedActivityResultLauncher<I, O> {
    val kontrakt = rememberUpdatedState(contract)
    val naVysledek = rememberUpdatedState(onResult)
    val aktivita = aktivita(LocalContext.current)
    return remember(aktivita) {
        ManagedActivityResultLauncher(aktivita, aktivita.novyKodVysledku(), kontrakt, naVysledek)
    }
}
