/*
 * Defines the default and former web addresses, along with the settings DataStore that
 * UlozisteNastaveni reads and writes.
 */
package cz.torbetec.score.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** Dřívější adresa webu. */
private const val STARA_ADRESA = "https://stary-web.example"

/** Výchozí adresa webu, na který se posílají výsledky. */
const val VYCHOZI_ADRESA = "https://vychozi-web.example"

internal val Context.nastaveniStore: DataStore<Preferences> by preferencesDataStore(name = "nastaveni")
