/*
 * Hosts the match-scoring Compose screen backed by an activity-scoped ZapasViewModel, with its
 * context wrapped in the chosen language. On creation it keeps the display awake, draws edge to
 * edge with system bars hidden, and loads the saved theme before setting content. Club invitation
 * links are read from the launching intent and from later intents, and passed to the model.
 */
package cz.torbetec.score.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class MainActivity : ComponentActivity() {
    private val model: ZapasViewModel by viewModels()

    // Zabalí kontext aktivity do zvoleného jazyka.
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(JazykStarsiAndroid.zabal(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skóre se nesmí během zápasu samo uspat ani zhasnout.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        enableEdgeToEdge()
        schovejListy()
        // Načte uložený motiv.
        VolbaMotivu.nacti(this)
        setContent {
            Aplikace(model)
        }
        // Pozvánka z odkazu, kterým byla aktivita spuštěna.
        pozvankaZ(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Links that arrive while this activity instance already exists are delivered here instead
        // of onCreate, so they take the same path.
        pozvankaZ(intent)
    }

    // Z deep linku převezme identifikátor klubu a předá ho modelu.
    private fun pozvankaZ(intent: Intent?) {
        val data = intent?.data ?: return
        val klubId = when {
            // The club id is the first path segment, so a link with host klub and path segment abc
            // yields abc; with no segment the result is null and nothing is passed on.
            data.scheme == "skoretap" && data.host == "klub" -> data.pathSegments.firstOrNull()
            // The host must match exactly; here the id comes from the id query parameter, and a
            // missing parameter ends the method.
            data.scheme == "https" && (data.host == "score-app.example" || data.host == "www.score-app.example") ->
                data.getQueryParameter("id")

            else -> null
        } ?: return

        model.prijmiPozvanku(klubId)
    }

    // Po návratu do okna znovu skrýt systémové pruhy.
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Only regaining focus re-hides the bars; losing focus leaves them as they are.
        if (hasFocus) schovejListy()
    }

    // Režim "swipe to reveal": listy se ukážou gestem a samy zmizí.
    private fun schovejListy() {
        val ovladac = WindowCompat.getInsetsController(window, window.decorView)
        ovladac.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        ovladac.hide(WindowInsetsCompat.Type.systemBars())
    }
}
