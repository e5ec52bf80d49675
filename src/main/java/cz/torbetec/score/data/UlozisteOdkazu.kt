/*
 * Keeps a capped, newest-first list of published match links in one DataStore string set, each
 * link flattened by zapis into a single text row and read back by radek. Saving, listing and
 * forgetting each read the whole set, decode its rows and, except for listing, write back a
 * filtered set.
 */
package cz.torbetec.score.data

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first

/**
 * Lokální seznam zveřejněných odkazů na zápasy, uložený v DataStore.
 *
 * Řádky se drží ve tvaru webId ␟ kdy ␟ bezJmen ␟ skóre ␟ hráčiA ␟ hráčiB.
 */
class UlozisteOdkazu(private val context: Context) {

    /**
     * Odkaz na zveřejněný zápas se vším, co je potřeba k vykreslení řádku historie.
     */
    data class Odkaz(
        val webId: String,
        /** Čas zveřejnění. */
        val kdy: Long,
        val hraciA: String,
        val hraciB: String,
        /** Skóre jako text. */
        val skore: String,
        /** Zápis bez jmen hráčů. */
        val bezJmen: Boolean,
    )

    /** Uloží odkaz, nahradí starší se stejným webId a ponechá jen nejnovějších MAX_ODKAZU. */
    suspend fun zapamatuj(odkaz: Odkaz) {
        /**
         * A blank webId returns without writing anything.
         */
        if (odkaz.webId.isBlank()) return
        context.odkazyStore.edit { prefs ->
            val zbytek = (prefs[SEZNAM] ?: emptySet())
                .filter { radek(it)?.webId != odkaz.webId }
            // Unreadable rows sort as kdy 0, so at 201 rows the oldest or an unreadable one is
            // cut.
            prefs[SEZNAM] = (zbytek + zapis(odkaz))
                .sortedByDescending { radek(it)?.kdy ?: 0L }
                .take(MAX_ODKAZU)
                .toSet()
        }
    }

    /** Všechny čitelné odkazy, od nejnovějšího. */
    suspend fun seznam(): List<Odkaz> {
        // first() reads one snapshot and does not keep watching for changes.
        val prefs = context.odkazyStore.data.first()
        return (prefs[SEZNAM] ?: emptySet())
            .mapNotNull { radek(it) }
            .sortedByDescending { it.kdy }
    }

    /** Odstraní odkaz s daným webId. */
    suspend fun zapomen(webId: String) {
        context.odkazyStore.edit { prefs ->
            prefs[SEZNAM] = (prefs[SEZNAM] ?: emptySet())
                .filter { radek(it)?.webId != webId }
                .toSet()
        }
    }

    // Oddělovač uvnitř hodnot se nahradí mezerou.
    private fun zapis(o: Odkaz) = listOf(
        o.webId, o.kdy.toString(), if (o.bezJmen) "1" else "0",
        o.skore, o.hraciA, o.hraciB,
    ).joinToString(ODDELOVAC) { it.replace(ODDELOVAC, " ") }

    // Nečitelný řádek vrací null.
    internal fun radek(text: String): Odkaz? {
        // zapis writes exactly six fields, since the separator is stripped from the values.
        val p = text.split(ODDELOVAC)
        // Rows with fewer than six fields are logged and skipped; any extra fields are ignored.
        if (p.size < 6) {
            Log.w(TAG, "přeskakuji nečitelný odkaz")
            return null
        }
        // A non-numeric kdy returns null without logging.
        return Odkaz(
            webId = p[0], kdy = p[1].toLongOrNull() ?: return null,
            bezJmen = p[2] == "1", skore = p[3], hraciA = p[4], hraciB = p[5],
        )
    }

    private companion object {
        const val TAG = "UlozisteOdkazu"
        const val ODDELOVAC = "\u001F"
        const val MAX_ODKAZU = 200
    }
}
