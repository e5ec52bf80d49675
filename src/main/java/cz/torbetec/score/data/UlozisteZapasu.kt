/*
 * Keeps every match played on the phone as its Ulozeni journal in one Preferences DataStore named
 * "zapasy", one string key per match id. The value is the founding time on the first line and the
 * journal below it; reading replays the journal through Ulozeni.cti, so a record whose journal no
 * longer replays is skipped.
 */
package cz.torbetec.score.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import cz.torbetec.score.core.Faze
import cz.torbetec.score.core.Ulozeni
import kotlinx.coroutines.flow.first

private val Context.zapasyStore by preferencesDataStore("zapasy")

/**
 * Zápasy uložené v telefonu (rozehrané i dohrané).
 */
class UlozisteZapasu(private val context: Context) {

    data class Zaznam(
        val id: String,
        /** Čas založení zápasu. */
        val zalozen: Long,
        val dohrany: Boolean,
        /** Zápas má kopii na webu. */
        val naWebu: Boolean,
        val obnoveno: Ulozeni.Obnoveno,
    )

    /** Uloží (nebo přepíše) zápas [id] s jeho zápisem z Ulozeni.zapis. */
    suspend fun uloz(id: String, zalozen: Long, zapis: String) {
        context.zapasyStore.edit { it[klic(id)] = "$zalozen\n$zapis" }
    }

    /** Všechny čitelné zápasy, od nejnovějšího. */
    suspend fun seznam(): List<Zaznam> =
        context.zapasyStore.data.first().asMap().mapNotNull { (k, v) ->
            zaznam(k.name.removePrefix(PREDPONA), v as? String ?: return@mapNotNull null)
        }.sortedByDescending { it.zalozen }

    suspend fun nacti(id: String): Zaznam? =
        context.zapasyStore.data.first()[klic(id)]?.let { zaznam(id, it) }

    suspend fun smaz(id: String) {
        context.zapasyStore.edit { it.remove(klic(id)) }
    }

    private fun zaznam(id: String, text: String): Zaznam? {
        val zalozen = text.substringBefore('\n').toLongOrNull() ?: return null
        val o = Ulozeni.cti(text.substringAfter('\n')) ?: return null
        return Zaznam(id, zalozen, o.zapas.stav.faze == Faze.KONEC, o.vychozi.sdileni.id != null, o)
    }

    private fun klic(id: String) = stringPreferencesKey(PREDPONA + id)

    private companion object {
        const val PREDPONA = "z_"
    }
}
