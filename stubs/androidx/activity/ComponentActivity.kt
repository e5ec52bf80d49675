/*
 * Stand-in for androidx.activity.ComponentActivity (androidx.activity is not served on Maven
 * Central). A real android.app.Activity, so Robolectric.buildActivity(...).setup() drives it. It
 * holds what the app's Compose host needs: the headless scene from setContent (scena), the
 * BackHandler registrations that a back press reaches (zpet / onBackPressed), the pending result
 * launchers answered through onActivityResult, and the ViewModelStore behind viewModels().
 */
package androidx.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.compose.ui.ImageComposeScene
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

open class ComponentActivity : Activity(), ViewModelStoreOwner, HasDefaultViewModelProviderFactory {

    /**
     * Obsah ze setContent: scéna Compose bez okna, velká jako displej aktivity. Snímek nakreslí
     * render(nanoTime), dotyky bere sendPointerEvent a strom čte semanticsOwners. Zavře se v onDestroy.
     */
    var scena: ImageComposeScene? = null
        internal set

    // BackHandlery v pořadí registrace; zpět dostane poslední zapnutý (nejvnitřnější).
    internal val zpetHandlery = mutableListOf<ZpetHandler>()

    // Spuštěné launchery čekající na výsledek, podle requestCode.
    internal val cekajiciVysledky = mutableMapOf<Int, (Int, Intent?) -> Unit>()
    private var dalsiKod = 0x5C00

    internal fun novyKodVysledku(): Int = dalsiKod++

    // Úložiště přežije recreate(), jako u skutečné aktivity; jinak ho vyprázdní onDestroy.
    override val viewModelStore: ViewModelStore by lazy {
        lastNonConfigurationInstance as? ViewModelStore ?: ViewModelStore()
    }

    override fun onRetainNonConfigurationInstance(): Any = viewModelStore

    /** AndroidViewModel dostane Application, ostatní modely konstruktor bez parametrů. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory =
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T {
                val trida = modelClass.java
                return if (AndroidViewModel::class.java.isAssignableFrom(trida)) {
                    trida.getConstructor(Application::class.java).newInstance(application)
                } else {
                    trida.getConstructor().newInstance()
                }
            }
        }

    /** Stisk zpět, jak ho pošle systém (nebo test). */
    fun zpet() = onBackPressed()

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Bez zapnutého BackHandleru se aktivita zavře.
        val handler = zpetHandlery.lastOrNull { it.zapnuty }
        if (handler != null) handler.naZpet() else finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val naVysledek = cekajiciVysledky.remove(requestCode)
        if (naVysledek != null) naVysledek(resultCode, data)
        else super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        scena?.close()
        scena = null
        if (!isChangingConfigurations) viewModelStore.clear()
        super.onDestroy()
    }
}

/** Jedna registrace BackHandleru. */
internal class ZpetHandler(var zapnuty: Boolean, val naZpet: () -> Unit)
