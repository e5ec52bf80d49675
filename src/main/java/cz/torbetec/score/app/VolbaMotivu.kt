/*
 * Keeps the chosen theme id in Compose state, so anything reading id or motiv redraws when it
 * changes, and stores it in private SharedPreferences. Call nacti first to restore the saved
 * choice; nastav updates the state and the stored value together.
 */
package cz.torbetec.score.app

import android.content.Context
import androidx.compose.runtime.mutableStateOf

/**
 * Vybraný motiv rozhraní, držený ve stavu Compose a ukládaný do SharedPreferences.
 * Výchozí je první položka v [MOTIVY]; neznámé id se nepřijme.
 */
object VolbaMotivu {
    private val idStav = mutableStateOf(MOTIVY.first().id)
    var id: String
        get() = idStav.value
        private set(hodnota) {
            idStav.value = hodnota
        }
    private const val SOUBOR = "vzhled"
    private const val KLIC = "motiv"

    /**
     * Returns the first theme when no entry matches id.
     */
    val motiv: MotivAplikace
        get() = MOTIVY.firstOrNull { it.id == id } ?: MOTIVY.first()

    fun nacti(kontext: Context) {
        val s = kontext.getSharedPreferences(SOUBOR, Context.MODE_PRIVATE)
        val uloz = s.getString(KLIC, null)
        // A stored id that is not in MOTIVY falls back to the first theme.
        id = if (uloz != null && MOTIVY.any { it.id == uloz }) uloz else MOTIVY.first().id
    }

    fun nastav(kontext: Context, nove: String) {
        if (!MOTIVY.any { it.id == nove }) return
        id = nove
        // The state is set before the asynchronous apply(), so the UI changes at once.
        kontext.getSharedPreferences(SOUBOR, Context.MODE_PRIVATE).edit().putString(KLIC, nove).apply()
    }
}
