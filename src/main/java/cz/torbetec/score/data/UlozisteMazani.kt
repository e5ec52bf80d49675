/*
 * Keeps a persistent queue of items waiting to be deleted from the web, stored as a string set in
 * DataStore. Each item is joined into one line with a control-character separator. pridej and
 * odeber each do their read-modify-write inside a single edit. vse reads the current snapshot and
 * drops any line that does not split into exactly three fields.
 */
package cz.torbetec.score.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first

/**
 * Trvalá fronta položek čekajících na smazání z webu.
 */
class UlozisteMazani(private val context: Context) {

    data class Polozka(val adresa: String, val id: String, val klic: String)

    suspend fun pridej(p: Polozka) {
        /**
         * Set semantics apply: adding a duplicate leaves one entry, and removing an absent item
         * changes nothing.
         */
        context.mazaniStore.edit { it[CEKA] = (it[CEKA] ?: emptySet()) + zapis(p) }
    }

    suspend fun odeber(p: Polozka) {
        context.mazaniStore.edit { it[CEKA] = (it[CEKA] ?: emptySet()) - zapis(p) }
    }

    suspend fun vse(): List<Polozka> =
        (context.mazaniStore.data.first()[CEKA] ?: emptySet()).mapNotNull(::cti)

    private fun zapis(p: Polozka) =
        listOf(p.adresa, p.id, p.klic).joinToString(ODDELOVAC)

    /**
     * A field containing the separator splits into more than three parts. Such an item is stored
     * but never returned by vse.
     */
    private fun cti(radek: String): Polozka? =
        radek.split(ODDELOVAC).takeIf { it.size == 3 }?.let { Polozka(it[0], it[1], it[2]) }

    private companion object {
        // Oddělovač polí v uloženém řádku (řídicí znak Unit Separator).
        const val ODDELOVAC = "\u001F"
    }
}
