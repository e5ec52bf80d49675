/*
 * Talks to a web API over HttpURLConnection to create, update and delete match records. Each
 * public suspend method runs on the IO dispatcher. Each one gets a configured connection from
 * spoj, writes a body where the method has one, and maps the response code to its own result type.
 * Every path disconnects in finally. The id and klic returned by zaloz are what posli and smaz
 * need afterwards, with klic sent as the Bearer token.
 */
package cz.torbetec.score.sync

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * HTTP klient vůči `/api/v1/zapasy`:
 * zakládání zápasu, zápis snapshotu a mazání.
 * Všechna síťová volání jsou suspend (na IO dispatcheru).
 */
class KlientWebu {

    /** Výsledek zápisu snapshotu. */
    interface Vysledek {
        /** uloženo (200) */
        object Ulozeno : Vysledek

        /** trvalá chyba (400 / 401 / 403 / 413) — poslat znovu je zbytečné */
        data class Vzdat(val duvod: String) : Vysledek

        /** web odpověděl 200 se `stav=zastaraly` */
        object Zastaraly : Vysledek

        /** přechodný problém (síť, 429, jiné stavy serveru) — zkus to znovu */
        data class Zkusit(val duvod: String) : Vysledek
    }

    /**
     * id and klic are read from the 201 body; sHracem stays false when s_hracem is absent.
     */
    data class Zalozeno(val id: String, val klic: String, val sHracem: Boolean = false)

    /** POST /api/v1/zapasy → 201 {id, klic, s_hracem}. Prázdný token se neposílá.
     *  Při selhání sítě nebo webu vrací null. */
    suspend fun zaloz(adresa: String, token: String? = null): Zalozeno? = withContext(Dispatchers.IO) {
        /**
         * A null or blank token is passed to spoj as null, so no Authorization header is set.
         */
        val spojeni = spoj("$adresa/api/v1/zapasy", "POST", token?.takeIf { it.isNotBlank() }) ?: return@withContext null
        try {
            // Opening and closing the output stream with zero bytes sends the POST with an empty
            // body; doOutput was enabled in spoj.
            spojeni.outputStream.use { it.write(ByteArray(0)) }
            if (spojeni.responseCode != 201) {
                Log.w(TAG, "založení zápasu selhalo: ${spojeni.responseCode}")
                return@withContext null
            }
            // getString throws when id or klic is missing, which the catch turns into null.
            val odpoved = JSONObject(telo(spojeni))
            Zalozeno(id = odpoved.getString("id"), klic = odpoved.getString("klic"), sHracem = odpoved.optBoolean("s_hracem", false))
        } catch (e: Exception) {
            Log.w(TAG, "založení zápasu selhalo", e)
            null
        } finally {
            spojeni.disconnect()
        }
    }

    /** PUT /api/v1/zapasy/{id} s tělem [telo]; odpověď `stav=zastaraly` znamená [Vysledek.Zastaraly]. */
    suspend fun posli(adresa: String, id: String, klic: String, telo: String): Vysledek = withContext(Dispatchers.IO) {
        val spojeni = spoj("$adresa/api/v1/zapasy/$id", "PUT", klic) ?: return@withContext Vysledek.Zkusit("špatná adresa")
        try {
            spojeni.outputStream.use { it.write(telo.toByteArray(Charsets.UTF_8)) }
            when (spojeni.responseCode) {
                200 -> {
                    // A missing, unreadable or non-JSON body makes stav null, which counts as
                    // Ulozeno.
                    val stav = runCatching { JSONObject(telo(spojeni)).optString("stav") }.getOrNull()
                    if (stav == "zastaraly") Vysledek.Zastaraly else Vysledek.Ulozeno
                }
                // The reason includes the server's error text, read from errorStream by telo.
                400, 401, 403, 413 -> Vysledek.Vzdat("${spojeni.responseCode} ${telo(spojeni)}")
                429 -> Vysledek.Zkusit("moc požadavků")
                else -> Vysledek.Zkusit("server ${spojeni.responseCode}")
            }
        } catch (e: Exception) {
            // Any exception, including a timeout, is treated as transient, so the caller may
            // retry.
            Vysledek.Zkusit(e.message ?: "síť")
        } finally {
            spojeni.disconnect()
        }
    }

    /** DELETE /api/v1/zapasy/{id}. True při 204 i 404, jinak false. */
    suspend fun smaz(adresa: String, id: String, klic: String): Boolean = withContext(Dispatchers.IO) {
        val spojeni = spoj("$adresa/api/v1/zapasy/$id", "DELETE", klic) ?: return@withContext false
        try {
            // Reading responseCode sends the request without a body; 404 also returns true, so a
            // match that is already gone does not count as a failure.
            spojeni.responseCode == 204 || spojeni.responseCode == 404
        } catch (e: Exception) {
            Log.w(TAG, "smazání zápasu selhalo", e)
            false
        } finally {
            spojeni.disconnect()
        }
    }

    private fun spoj(url: String, metoda: String, klic: String?): HttpURLConnection? {
        return try {
            val c = URL(url).openConnection() as HttpURLConnection
            c.requestMethod = metoda
            // Exceeding these timeouts throws in the caller, which yields null, Zkusit or false.
            c.connectTimeout = 8_000
            c.readTimeout = 12_000
            c.setRequestProperty("Content-Type", "application/json")
            if (klic != null) c.setRequestProperty("Authorization", "Bearer $klic")
            // Only POST and PUT enable output, because DELETE sends no body.
            if (metoda != "DELETE") c.doOutput = true
            c
        } catch (e: Exception) {
            Log.w(TAG, "spojení se nepodařilo otevřít: $url", e)
            null
        }
    }

    private fun telo(spojeni: HttpURLConnection): String = try {
        // A non-2xx response is read from errorStream, which can be null; null or any read failure
        // gives an empty string.
        val proud = if (spojeni.responseCode in 200..299) spojeni.inputStream else spojeni.errorStream
        proud?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
    } catch (e: Exception) {
        ""
    }

    private companion object {
        const val TAG = "KlientWebu"
    }
}
