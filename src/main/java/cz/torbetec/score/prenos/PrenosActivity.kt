/*
 * Full-screen score overlay for a broadcast. It turns a state text (the Tabule format) into a
 * board, draws it with Prekryv.kresli into a bitmap and shows that bitmap as a Compose Image.
 * otevri brings the scorer's state and the match link in the Intent; the activity is singleTop,
 * so a later otevri hands a newer state to onNewIntent and the overlay redraws. While open it
 * follows the running match through stavZapasu, which the model sets after every move. otevriKameru
 * brings a camera code instead: the activity then asks the server for that camera's state every
 * few seconds and closes once the session is over.
 */
package cz.torbetec.score.prenos

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.sp
import cz.torbetec.score.app.AdresyServeru
import cz.torbetec.score.app.pcBila
import cz.torbetec.score.sync.KlientServeru
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow

class PrenosActivity : ComponentActivity() {

    // Stav, odkaz a kód kamery z posledního Intentu; nová hodnota překreslí překryv.
    private val stav = MutableStateFlow<String?>(null)
    private val odkaz = MutableStateFlow<String?>(null)
    private val kod = MutableStateFlow<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Překryv nesmí během přenosu zhasnout.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        prevezmi(intent)
        setContent {
            val text by stav.collectAsState()
            val adresa by odkaz.collectAsState()
            val kamera by kod.collectAsState()
            // U kamery jména případně vyprázdnil už zapisovatel (Tabule.bezJmen), kreslí se tedy
            // vždy; jinak podle volby uložené v dialogu kamery.
            val jmena = remember(kamera) { kamera != null || KlicPrenosu.jmena(this) }
            val obraz = remember(text, jmena) { Prekryv.kresli(this, Tabule.cti(text), jmena).asImageBitmap() }
            // Leaving the camera mode (a new Intent without a code) cancels the polling.
            kamera?.let { k -> LaunchedEffect(k) { sleduj(k) } }
            // Překryv tohoto zařízení jde s běžícím zápasem: každý další tah ho překreslí.
            if (kamera == null) LaunchedEffect(Unit) { stavZapasu.collect { stav.value = it } }
            Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(obraz, contentDescription = null, modifier = Modifier.fillMaxWidth())
                adresa?.let { Text(it, color = pcBila.copy(alpha = 0.6f), fontSize = 13.sp) }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Novější stav (znovu zavolané otevri) nahradí ten dosavadní.
        prevezmi(intent)
    }

    private fun prevezmi(intent: Intent) {
        stav.value = intent.getStringExtra(STAV)
        odkaz.value = intent.getStringExtra(ODKAZ)
        kod.value = intent.getStringExtra(KOD)
    }

    // Ptá se serveru na stav kamery, dokud relace trvá. Nepovedený dotaz nechá poslední snímek a
    // zkusí to znovu; konec relace (null) aktivitu zavře.
    private suspend fun sleduj(kod: String) {
        val klient = AdresyServeru.klientServeru(this)
        while (true) {
            val r = klient.kameraStav(kod)
            if (r is KlientServeru.Vysledek.Ok) {
                val text = r.hodnota ?: break
                stav.value = text
            }
            delay(INTERVAL)
        }
        finish()
    }

    companion object {
        private const val STAV = "stav"
        private const val ODKAZ = "odkaz"
        private const val KOD = "kod"

        /** Jak často se překryv kamery ptá serveru na stav. */
        private const val INTERVAL = 2_000L

        /** Stav běžícího zápasu (text pro Tabule); model ho mění po každém tahu. */
        val stavZapasu = MutableStateFlow<String?>(null)

        /** Otevře překryv se stavem zápasu (text pro Tabule) a odkazem na zápas na webu. */
        fun otevri(context: Context, stav: String?, odkaz: String?) {
            stavZapasu.value = stav
            spust(context, Intent(context, PrenosActivity::class.java).putExtra(STAV, stav).putExtra(ODKAZ, odkaz))
        }

        /** Otevře překryv kamery [kod]; stav se čte ze serveru, dokud relace trvá. */
        fun otevriKameru(context: Context, kod: String) = spust(
            context,
            Intent(context, PrenosActivity::class.java).putExtra(KOD, kod),
        )

        private fun spust(context: Context, intent: Intent) {
            // Mimo aktivitu musí start založit vlastní úlohu.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
