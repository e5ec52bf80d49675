/*
 * Keeps the signed-in account's tokens, expiry times and profile fields in the "ucet" preferences
 * DataStore. nacti reads one snapshot and returns null when no token is stored. uloz writes every
 * field, and zapomen clears the whole store.
 */
package cz.torbetec.score.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first

/**
 * Úložiště přihlášeného účtu v DataStore „ucet“.
 */
class UlozisteUctu(private val context: Context) {

    data class Ucet(
        val token: String,
        val obnova: String,
        val platiDo: Long,
        val obnovaPlatiDo: Long,
        val jmeno: String,
        val email: String,
        val profil: String,
    ) {
        /** Obnovit už 5 min před vypršením tokenu. */
        fun chceObnovit(ted: Long = System.currentTimeMillis()) = ted > platiDo - PREDSTIH_MS
        fun obnovaVyprsela(ted: Long = System.currentTimeMillis()) =
            obnova.isBlank() || ted > obnovaPlatiDo
    }

    suspend fun nacti(): Ucet? {
        val p = context.uctoveStore.data.first()
        // Other missing keys default to empty strings and 0L, so both chceObnovit and
        // obnovaVyprsela then report true.
        val token = p[TOKEN] ?: return null
        return Ucet(
            token, p[OBNOVA] ?: "", p[PLATI_DO] ?: 0L, p[OBNOVA_PLATI_DO] ?: 0L,
            p[JMENO] ?: "", p[EMAIL] ?: "", p[PROFIL] ?: "",
        )
    }

    suspend fun uloz(ucet: Ucet) {
        // All fields go into one edit transaction, so readers never see old and new tokens mixed.
        context.uctoveStore.edit {
            it[TOKEN] = ucet.token; it[OBNOVA] = ucet.obnova
            it[PLATI_DO] = ucet.platiDo; it[OBNOVA_PLATI_DO] = ucet.obnovaPlatiDo
            it[JMENO] = ucet.jmeno; it[EMAIL] = ucet.email; it[PROFIL] = ucet.profil
        }
    }

    suspend fun zapomen() {
        context.uctoveStore.edit { it.clear() }
    }

    private companion object {
        const val PREDSTIH_MS = 5 * 60 * 1000L
        val TOKEN = stringPreferencesKey("u_token")
        val OBNOVA = stringPreferencesKey("u_obnova")
        val PLATI_DO = longPreferencesKey("u_platido")
        val OBNOVA_PLATI_DO = longPreferencesKey("u_obnovaplatido")
        val JMENO = stringPreferencesKey("u_jmeno")
        val EMAIL = stringPreferencesKey("u_email")
        val PROFIL = stringPreferencesKey("u_profil")
    }
}
