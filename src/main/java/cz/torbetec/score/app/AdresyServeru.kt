/*
 * Addresses of the servers the app talks to, as settings: each is read from the "adresy"
 * preferences and falls back to the address the code gives. A run points the app elsewhere (for
 * example at the local replacement server) by writing these preferences: "server" and "klic" for
 * the hosted backend, "verze" for the version file.
 */
package cz.torbetec.score.app

import android.content.Context
import cz.torbetec.score.sync.KlientServeru

/**
 * Nastavené adresy serverů.
 */
internal object AdresyServeru {
    private const val SOUBOR = "adresy"

    /** Klient hostovaného serveru z nastavené adresy a veřejného klíče. */
    fun klientServeru(kontext: Context): KlientServeru {
        val p = kontext.getSharedPreferences(SOUBOR, Context.MODE_PRIVATE)
        return KlientServeru(
            p.getString("server", null) ?: PrihlaseniGooglem.SERVER_URL,
            p.getString("klic", null) ?: ZapasViewModel.VEREJNY_KLIC,
        )
    }

    /** Adresa souboru s nejnovější verzí. */
    fun verze(kontext: Context, vychozi: String): String =
        kontext.getSharedPreferences(SOUBOR, Context.MODE_PRIVATE).getString("verze", null) ?: vychozi
}
