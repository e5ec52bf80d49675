/*
 * Declares the single "ucet" DataStore that UlozisteUctu reads and writes.
 */
@file:JvmName("UlozisteUctuKt")

package cz.torbetec.score.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.uctoveStore by preferencesDataStore(name = "ucet")
