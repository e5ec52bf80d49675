/*
 * Every call overwrites one fixed file in cache/export and creates the folder first; runCatching
 * turns any thrown exception into null.
 */
package cz.torbetec.score.app

import android.app.Application

import java.io.File

/** Zapíše text do souboru v cache; při chybě vrátí null. */
internal fun ZapasViewModel.mojeDataSoubor(text: String): File? = runCatching {
    val cache = File(getApplication<Application>().cacheDir, "export").apply { mkdirs() }
    val soubor = File(cache, "skoretap-moje-data.json")
    soubor.writeText(text)
    soubor
}.getOrNull()
