/*
 * Keeps a server login and a set of queued ids in one Preferences DataStore named "server". nacti
 * reads one snapshot and builds a Ucet only when an access token is stored. uloz writes every
 * account field in a single edit, and zapomen wipes the whole store, queue included. Queue changes
 * are read-modify-write steps inside edit.
 */
package cz.torbetec.score.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

private val Context.serverStore by preferencesDataStore("server")

/**
 * Ukládá přihlášení k serveru.
 */
class UlozisteServeru(private val context: Context) {

    data class Ucet(
        val pristup: String,
        val obnova: String,
        val platiDo: Long,
        val uzivatel: String,
        val email: String,
        val jmeno: String,
    ) {
        /**
         * True once now passes platiDo minus five minutes: with platiDo 1,000,000 ms it is false
         * at 700,000 and true from 700,001.
         */
        fun chceObnovit(ted: Long = System.currentTimeMillis()) =
            ted > platiDo - PREDSTIH_MS
    }

    suspend fun nacti(): Ucet? {
        val p = context.serverStore.data.first()
        // Only the access token decides whether an account exists. Other missing fields fall back
        // to empty or 0, and a 0 expiry makes chceObnovit true at once.
        val pristup = p[PRISTUP] ?: return null
        return Ucet(
            pristup, p[OBNOVA] ?: "", p[PLATI_DO] ?: 0L,
            p[UZIVATEL] ?: "", p[EMAIL] ?: "", p[JMENO] ?: "",
        )
    }

    suspend fun uloz(u: Ucet) {
        context.serverStore.edit {
            it[PRISTUP] = u.pristup
            it[OBNOVA] = u.obnova
            it[PLATI_DO] = u.platiDo
            it[UZIVATEL] = u.uzivatel
            it[EMAIL] = u.email
            it[JMENO] = u.jmeno
        }
    }

    suspend fun zapomen() {
        context.serverStore.edit { it.clear() }
    }

    /** Id čekající ve frontě. */
    suspend fun cekajici(): Set<String> =
        context.serverStore.data.first()[FRONTA] ?: emptySet()

    suspend fun doFronty(id: String) {
        // Being a set, the queue ignores an id that is already in it.
        context.serverStore.edit { it[FRONTA] = (it[FRONTA] ?: emptySet()) + id }
    }

    suspend fun zFronty(id: String) {
        // Removing an id that isn't queued leaves the set unchanged.
        context.serverStore.edit { it[FRONTA] = (it[FRONTA] ?: emptySet()) - id }
    }

    private companion object {
        /** Obnova dřív, než token vyprší. */
        const val PREDSTIH_MS: Long = 5 * 60_000L

        val PRISTUP = stringPreferencesKey("pristup")
        val OBNOVA = stringPreferencesKey("obnova")
        val PLATI_DO = longPreferencesKey("plati_do")
        val UZIVATEL = stringPreferencesKey("uzivatel")
        val EMAIL = stringPreferencesKey("email")
        val JMENO = stringPreferencesKey("jmeno")
        val FRONTA = stringSetPreferencesKey("fronta")
    }
}
