/*
 * Declares the "odkazy" preferences DataStore on Context and the string-set key holding encoded
 * link rows.
 */
@file:JvmName("UlozisteOdkazuKt")

package cz.torbetec.score.data

import android.content.Context
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

internal val Context.odkazyStore by preferencesDataStore(name = "odkazy")

internal val SEZNAM = stringSetPreferencesKey("zverejnene")
