/*
 * Stand-in for androidx.activity.compose.BackHandler (androidx.activity is not served on Maven
 * Central). While in composition it is registered on the activity from LocalContext; the
 * activity's back press (ComponentActivity.zpet / onBackPressed) reaches the last registered
 * (innermost) enabled handler, and with none enabled the activity finishes.
 */
package androidx.activity.compose

import androidx.activity.ZpetHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    val naZpet = rememberUpdatedState(onBack)
    val handler = remember { ZpetHandler(enabled) { naZpet.value() } }
    SideEffect { handler.zapnuty = enabled }
    val aktivita = aktivita(LocalContext.current)
    DisposableEffect(aktivita) {
        aktivita.zpetHandlery.add(handler)
        onDispose { aktivita.zpetHandlery.remove(handler) }
    }
}
