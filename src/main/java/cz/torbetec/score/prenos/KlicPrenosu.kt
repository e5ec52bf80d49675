/*
 * Persists two broadcast settings in one private SharedPreferences file: the key string and the
 * names toggle, each with a read and a write function. Writes use apply(), so the in-memory value
 * changes at once and the disk write happens in the background. Every call fetches the preferences
 * again through the given context.
 */
package cz.torbetec.score.prenos

import android.content.Context

/**
 * Uložená nastavení přenosu: klíč a zobrazování jmen.
 */
object KlicPrenosu {

    private const val SOUBOR = "prenos"
    private const val KLIC = "klic"

    /** Klíč, nebo prázdný řetězec, pokud zatím nebyl uložený. */
    fun nacti(kontext: Context): String =
        kontext.getSharedPreferences(SOUBOR, Context.MODE_PRIVATE).getString(KLIC, null).orEmpty()

    fun uloz(kontext: Context, klic: String) {
        kontext.getSharedPreferences(SOUBOR, Context.MODE_PRIVATE)
            .edit().putString(KLIC, klic).apply()
    }

    private const val JMENA = "jmena"

    /**
     * Zda se na překryvu zobrazují jména; výchozí je vypnuto.
     */
    fun jmena(kontext: Context): Boolean =
        kontext.getSharedPreferences(SOUBOR, Context.MODE_PRIVATE).getBoolean(JMENA, false)

    fun ulozJmena(kontext: Context, jmena: Boolean) {
        kontext.getSharedPreferences(SOUBOR, Context.MODE_PRIVATE)
            .edit().putBoolean(JMENA, jmena).apply()
    }
}
