/*
 * Stand-in for androidx.datastore.preferences.preferencesDataStore (the Android delegate, missing
 * from the served datastore-preferences-core-jvm): `Context.x by preferencesDataStore(name)` gives
 * one DataStore per file per process, made by the served PreferenceDataStoreFactory on
 * filesDir/datastore/<name>.preferences_pb of the application context. Kept by file rather than
 * by delegate, so a new Robolectric application (new filesDir) gets its own store.
 */
package androidx.datastore.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File
import kotlin.properties.ReadOnlyProperty

private val uloziste = HashMap<File, DataStore<Preferences>>()

fun preferencesDataStore(name: String): ReadOnlyProperty<Context, DataStore<Preferences>> =
    ReadOnlyProperty { kontext, _ ->
        val soubor = File(kontext.applicationContext.filesDir, "datastore/$name.preferences_pb")
        synchronized(uloziste) {
            uloziste.getOrPut(soubor) { PreferenceDataStoreFactory.create { soubor } }
        }
    }
