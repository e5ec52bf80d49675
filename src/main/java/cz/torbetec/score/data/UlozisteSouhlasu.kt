/*
 * Keeps consent settings in a Preferences DataStore. Each save is stored twice: once as the
 * current state and once as a pending copy for the server. `oznacOdeslano` clears that copy only
 * when it still matches what was sent. `cekaNaServer` reads the copy back until then.
 */
package cz.torbetec.score.data

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import cz.torbetec.score.core.Souhlasy

import kotlinx.coroutines.flow.first

/**
 * The delegate gives every Context the same store, named "souhlasy", so all instances of this
 * class share one file.
 */
private val Context.souhlasyStore: DataStore<Preferences> by preferencesDataStore("souhlasy")

/**
 * Lokální úložiště souhlasů v DataStore, datová třída je [Souhlasy].
 *
 * Vedle uložených souhlasů si držíme i kopii, kterou server ještě nepřevzal —
 * viz [cekaNaServer].
 */
class UlozisteSouhlasu(private val context: Context) {

    /** Co si o tom myslí zařízení. */
    suspend fun nacti(): Souhlasy =
        Souhlasy.cti(context.souhlasyStore.data.first()[SOUHLASY])

    /** Zapíše, co uživatel právě potvrdil. Tohle je okamžik, kdy zařízení i
     * server nemusejí být ve shodě. */
    suspend fun uloz(s: Souhlasy) {
        context.souhlasyStore.edit {
            it[SOUHLASY] = s.zapis()
            // Both keys are written in a single edit, so they are committed together.
            it[NEODESLANO] = s.zapis()
        }
    }

    /** Server souhlasy převzal. Čekající záznam se smaže, jen pokud se
     * shoduje s [s]. */
    suspend fun oznacOdeslano(s: Souhlasy) {
        context.souhlasyStore.edit {
            // The check compares serialized strings, so a newer save made while sending stays
            // pending.
            if (it[NEODESLANO] == s.zapis()) it.remove(NEODESLANO)
        }
    }

    /** Souhlasy, které server zatím nepřevzal, nebo null, když nic nečeká. */
    suspend fun cekaNaServer(): Souhlasy? =
        context.souhlasyStore.data.first()[NEODESLANO]?.let(Souhlasy::cti)

    private companion object {
        val SOUHLASY = stringPreferencesKey("souhlasy")
        val NEODESLANO = stringPreferencesKey("neodeslano")
    }
}
