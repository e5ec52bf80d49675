/*
 * Declares the dedicated DataStore for the deletion queue and the string-set key that holds its
 * lines, both visible only within the module.
 */
@file:JvmName("UlozisteMazaniKt")

package cz.torbetec.score.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

// Samostatné úložiště pro frontu mazání.
internal val Context.mazaniStore: DataStore<Preferences> by preferencesDataStore(name = "mazani_z_webu")

internal val CEKA = stringSetPreferencesKey("ceka")
