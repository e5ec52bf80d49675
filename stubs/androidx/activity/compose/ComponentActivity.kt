/*
 * Stand-in for androidx.activity.compose.setContent (androidx.activity is not served on Maven
 * Central). The content is hosted headless in an androidx.compose.ui.ImageComposeScene of the
 * served Compose desktop ui, sized to the activity's display (pixels and density from
 * resources.displayMetrics), with LocalContext = the activity, LocalConfiguration = its
 * configuration and the activity as LocalViewModelStoreOwner. The scene stays on the activity
 * (ComponentActivity.scena) for the harness: render(nanoTime) draws a frame, sendPointerEvent
 * touches, semanticsOwners reads the tree. Its coroutines run on the main looper
 * (Dispatchers.Main), so under Robolectric they advance when the main looper is idled.
 */
package androidx.activity.compose

import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Density
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import java.awt.AWTEvent
import java.awt.ActiveEvent
import java.awt.EventQueue
import java.awt.Toolkit
import kotlinx.coroutines.Dispatchers

/** Další volání nahradí obsah téže scény. */
fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    val obsah: @Composable () -> Unit = {
        CompositionLocalProvider(
            LocalContext provides this,
            LocalConfiguration provides resources.configuration,
            LocalViewModelStoreOwner provides this,
        ) {
            content()
        }
    }
    val stara = scena
    if (stara != null) {
        stara.setContent(obsah)
    } else {
        Toolkit.getDefaultToolkit().systemEventQueue.let { if (it !is FrontaNaHlavniSmycce) it.push(FrontaNaHlavniSmycce()) }
        val displej = resources.displayMetrics
        scena = ImageComposeScene(
            displej.widthPixels, displej.heightPixels,
            Density(displej.density, resources.configuration.fontScale),
            coroutineContext = Dispatchers.Main,
            content = obsah,
        )
    }
}

// Compose pro desktop pouští odložené úlohy (RectManager: přepočet a úklid RectList) na vlákně AWT (EDT), které
// je v okně jeho vláknem; tady scéna běží na hlavní smyčce, a tak jim ji EDT předá, jinak běží souběžně se snímkem.
// Předává jen úlohy (ActiveEvent); ostatní, např. událost automatického ukončení AWT, která zastaví právě to
// vlákno, na kterém běží, zůstávají na EDT.
private class FrontaNaHlavniSmycce : EventQueue() {
    override fun dispatchEvent(event: AWTEvent) {
        if (event !is ActiveEvent) return super.dispatchEvent(event)
        Handler(Looper.getMainLooper()).post { super.dispatchEvent(event) }
    }
}

// Aktivita pod kontextem z LocalContext (případně zabaleným).
internal fun aktivita(kontext: Context): ComponentActivity {
    var k = kontext
    while (k !is ComponentActivity) k = (k as ContextWrapper).baseContext
    return k
}
