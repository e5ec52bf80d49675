/*
 * Talks to a backend over plain HTTP with JSON bodies: it signs the user in, saves and pages
 * through matches, records consents, reads and writes the profile, runs camera-session and
 * publishing functions, and exports everything the server holds for the caller. Every network call
 * goes through otevri, which builds the connection with the API key and timeouts, then through one
 * of three runners: rest for body-only writes, rpc for server functions whose raw answer is kept,
 * or token for auth grants; reads use ctiPole or their own GET code. Each runner reads the status,
 * drains the body with precti and always disconnects. Each one maps the outcome onto Vysledek,
 * with 401 becoming Neprihlasen so the caller can renew the token through obnov and retry. The
 * companion holds pure JSON builders and parsers that need no connection.
 */
package cz.torbetec.score.sync

import android.util.Log
import cz.torbetec.score.core.Souhlasy
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Instant
import java.time.OffsetDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Client of the server's auth (`/auth/v1`) and REST (`/rest/v1`) endpoints: login,
 * saving and reading the caller's matches, consents, profile and shared matches.
 * Plain [HttpURLConnection] with `org.json`, no SDK.
 */
class KlientServeru(
    private val adresa: String,
    private val verejnyKlic: String,
) {
    /** A login session: tokens, their expiry and the user. */
    data class Relace(
        val pristup: String,
        val obnova: String,
        val platiDo: Long,
        val uzivatel: String,
        val email: String,
        /** The display name from the user metadata. May be empty. */
        val jmeno: String,
    )

    /** Outcome of a server call. */
    sealed interface Vysledek<out T> {
        /**
         * Carries the decoded answer; Unit for calls whose response body is discarded.
         */
        data class Ok<T>(val hodnota: T) : Vysledek<T>

        /** The server rejected the login; the user has to sign in again. */
        data object Neprihlasen : Vysledek<Nothing>

        /**
         * duvod is a short tag rather than the server's message: "spojení" when no connection
         * could be opened, "odpověď" when the answer would not parse, "kód N" for an unexpected
         * status, or the simple class name of a thrown exception.
         */
        data class Nepovedlo(val duvod: String) : Vysledek<Nothing>
    }

    /** Exchanges a Google ID token for a session; [nonce] is sent along for the server to check. */
    suspend fun prihlasGooglem(idToken: String, nonce: String): Vysledek<Relace> {
        // The server checks the nonce against the one baked into the ID token, so it must be the
        // same value that was used when requesting that token.
        val telo = JSONObject()
            .put("provider", "google")
            .put("id_token", idToken)
            .put("nonce", nonce)
        // Posts to /auth/v1/token with grant_type=id_token; a 400 or 401 there comes back as
        // Neprihlasen, not as a failure.
        return token("id_token", telo)
    }

    /**
     * Renews the login with the refresh token [obnova].
     */
    suspend fun obnov(obnova: String): Vysledek<Relace> =
        token("refresh_token", JSONObject().put("refresh_token", obnova))

    /** Saves a match; saving the same id again merges into the existing row. */
    suspend fun ulozZapas(
        pristup: String,
        id: String,
        zalozen: Long,
        dohrano: Boolean,
        zaznam: String,
        souhrn: Map<String, String>,
        proPartnery: String? = null,
    ): Vysledek<Unit> {
        // zalozen is sent as an ISO-8601 UTC instant, e.g. 0 becomes "1970-01-01T00:00:00Z";
        // pro_partnery is sent as an explicit JSON null when absent, and otherwise must be JSON
        // object text, because JSONObject(it) throws here, before rest's try, and the exception
        // reaches the caller.
        val json = JSONObject()
            .put("id", id)
            .put("zalozen", Instant.ofEpochMilli(zalozen).toString())
            .put("dohrano", dohrano)
            .put("zaznam", zaznam)
            .put("souhrn", JSONObject(souhrn))
            .put("pro_partnery", proPartnery?.let { JSONObject(it) } ?: JSONObject.NULL)
        // on_conflict with resolution=merge-duplicates turns the POST into an upsert on (vlastnik,
        // id), and return=minimal asks for an empty body, which rest discards anyway.
        return rest(
            "POST",
            "/rest/v1/zapasy?on_conflict=vlastnik,id",
            pristup,
            json.toString(),
            arrayOf("Prefer" to "resolution=merge-duplicates,return=minimal"),
        )
    }

    /**
     * Loads one page of the caller's matches from the server, newest first:
     * [kolik] rows starting at [od]. [pristup] is a valid access token; the caller
     * handles its renewal.
     */
    suspend fun zapasy(
        pristup: String,
        kolik: Int = 100,
        od: Int = 0,
    ): Vysledek<List<ZapasNaServeru>> = withContext(Dispatchers.IO) {
        // otevri returns null only when the URL or connection cannot be built; no request has been
        // sent yet at that point.
        val spojeni = otevri(
            "GET",
            "/rest/v1/zapasy?select=id,zalozen,dohrano,zaznam" +
                "&order=zalozen.desc,id.desc&limit=$kolik&offset=$od",
        ) ?: return@withContext Vysledek.Nepovedlo("spojení")
        try {
            // otevri turns output on for every request; a GET sends no body, so it is switched
            // back off here.
            spojeni.doOutput = false
            spojeni.setRequestProperty("Authorization", "Bearer $pristup")
            // Reading the status code is what actually sends the request and waits for the answer.
            val kod = spojeni.responseCode
            // The body must be read before the finally block disconnects.
            val odpoved = precti(spojeni)
            when {
                // Rows that precisZapasy skips do not fail the page; only text that is not a JSON
                // array does.
                kod in 200..299 -> precisZapasy(odpoved)
                    ?.let { Vysledek.Ok(it) } ?: Vysledek.Nepovedlo("odpověď")

                // An expired or rejected access token shows up as 401, and the caller is expected
                // to renew it and call again.
                kod == 401 -> Vysledek.Neprihlasen
                else -> Vysledek.Nepovedlo("kód $kod")
            }
        } catch (e: Exception) {
            // Only the exception type is logged.
            Log.w(TAG, "zápasy ze serveru se nenačetly: ${e.javaClass.simpleName}")
            // The reason is the exception's simple class name, e.g. a read past the 12-second
            // timeout gives "SocketTimeoutException".
            Vysledek.Nepovedlo(e.javaClass.simpleName)
        } finally {
            // Runs on every path, including the early returns inside when, so no connection is
            // left open.
            spojeni.disconnect()
        }
    }

    /**
     * All of the caller's matches, fetched page by page through [zapasy], [stranka] rows
     * at a time, up to about [strop] rows. A page shorter than [stranka] ends the listing;
     * the first failed page is returned as is.
     */
    suspend fun vsechnyZapasy(
        pristup: String,
        stranka: Int = 200,
        strop: Int = 5_000,
    ): Vysledek<List<ZapasNaServeru>> {
        // The list's current size doubles as the offset of the next page.
        val vsechny = mutableListOf<ZapasNaServeru>()
        // The cap is checked only between pages, so it can be overshot by up to one page: with
        // stranka 300 and strop 5000, sixteen pages give 4800 rows, a seventeenth is still loaded,
        // and the result holds 5100.
        while (vsechny.size < strop) {
            // Each page is a separate suspend call, so each switches to the IO dispatcher on its
            // own.
            when (val dil = zapasy(pristup, stranka, vsechny.size)) {
                is Vysledek.Ok -> {
                    vsechny += dil.hodnota
                    // Example with 450 rows and stranka 200: pages of 200, 200 and 50, and the 50
                    // ends the loop; with exactly 400 rows a third, empty page is fetched and ends
                    // it.
                    if (dil.hodnota.size < stranka) return Vysledek.Ok(vsechny)
                }
                else -> return dil
            }
        }
        // Reached only when the cap stopped the loop, so more rows may remain on the server.
        return Vysledek.Ok(vsechny)
    }

    /** A match as stored on the server. */
    data class ZapasNaServeru(
        val id: String,
        val zalozen: Long,
        val dohrano: Boolean,
        val zaznam: String,
    )

    /** A partner as listed by the server. */
    data class Partner(
        val id: String,
        val nazev: String,
        val zeme: String,
        val web: String,
    )

    /**
     * Sends the key [klicPadelCeska] to the server's linking function.
     */
    suspend fun propojTorbeTec(pristup: String, klicPadelCeska: String): Vysledek<Unit> =
        rest(
            "POST",
            "/functions/v1/propojit-padel-cesko",
            pristup,
            JSONObject().put("klic", klicPadelCeska).toString(),
            emptyArray(),
        )

    /**
     * Records the user's consents on the server.
     */
    suspend fun zapisSouhlas(
        pristup: String,
        sbiratZdravi: Boolean?,
        udaje: List<String>,
        zneni: Int,
        partneri: Map<String, Souhlasy.Partner> = emptyMap(),
        okenka: Map<String, Boolean> = emptyMap(),
    ): Vysledek<Unit> {
        /**
         * A null sbiratZdravi is written as an explicit JSON null, so the key is always present;
         * partneriJson can throw JSONException before any request is made.
         */
        val json = JSONObject()
            .put("sbirat_zdravi", sbiratZdravi ?: JSONObject.NULL)
            .put("server_udaje", JSONArray(udaje))
            .put("zneni", zneni)
            .put("partneri", partneriJson(partneri, okenka))
        /**
         * Unlike the match and window uploads there is no on_conflict here, so this is a plain
         * insert on the REST path.
         */
        return rest("POST", "/rest/v1/souhlasy", pristup, json.toString(), arrayOf("Prefer" to "return=minimal"))
    }

    /**
     * Uploads one match window; uploading it again merges on (vlastnik, zapas).
     * [data] must be a JSON object.
     */
    suspend fun ulozOkenko(pristup: String, zapas: String, klub: String, data: String): Vysledek<Unit> =
        rest(
            "POST",
            "/rest/v1/okenka?on_conflict=vlastnik,zapas",
            pristup,
            okenkoJson(zapas, klub, data),
            arrayOf("Prefer" to "resolution=merge-duplicates,return=minimal"),
        )

    /**
     * The list of partners, ordered by name.
     */
    suspend fun partneri(pristup: String): Vysledek<List<Partner>> = withContext(Dispatchers.IO) {
        // Same GET pattern as zapasy: no body, bearer token, status mapped to Vysledek.
        val spojeni = otevri("GET", "/rest/v1/partneri?select=id,nazev,zeme,web&order=nazev")
            ?: return@withContext Vysledek.Nepovedlo("spojení")
        try {
            // Undoes otevri's output default, because this GET sends no body.
            spojeni.doOutput = false
            spojeni.setRequestProperty("Authorization", "Bearer $pristup")
            val kod = spojeni.responseCode
            val odpoved = precti(spojeni)
            when {
                // Invalid ids and the reserved id are dropped by precisPartnery, so the list can
                // be shorter than the server's rows.
                kod in 200..299 -> precisPartnery(odpoved)?.let { Vysledek.Ok(it) }
                    ?: Vysledek.Nepovedlo("odpověď")

                kod == 401 -> Vysledek.Neprihlasen
                else -> Vysledek.Nepovedlo("kód $kod")
            }
        } catch (e: Exception) {
            // Only the exception type is logged.
            Log.w(TAG, "partneři se nenačetli: ${e.javaClass.simpleName}")
            Vysledek.Nepovedlo(e.javaClass.simpleName)
        } finally {
            spojeni.disconnect()
        }
    }

    /**
     * Everything the server holds for the caller, one key per table.
     *
     * The whole export or nothing: one failed table fails it all.
     */
    suspend fun mojeData(pristup: String): Vysledek<JSONObject> = withContext(Dispatchers.IO) {
        // Collects one JSON array per table under its key, e.g. {"profil": [...], "zapasy": [...],
        // ...}.
        val cely = JSONObject()
        // The tables are read one after another in this order; each select=* path returns whole
        // rows, and the sort keys only fix the order within each array.
        for ((klic, cesta) in listOf(
            "profil" to "/rest/v1/profily?select=*",
            "zapasy" to "/rest/v1/zapasy?select=*&order=zalozen",
            "souhlasy" to "/rest/v1/souhlasy?select=*&order=zmeneno",
            "propojeni" to "/rest/v1/propojeni?select=*",
            "okenka" to "/rest/v1/okenka?select=*&order=upraven",
            "zverejnene" to "/rest/v1/zverejnene?select=*&order=zalozeno",
        )) {
            // ctiPole blocks, which is fine here because the whole loop already runs on the IO
            // dispatcher.
            when (val dil = ctiPole(pristup, cesta)) {
                is Vysledek.Ok -> cely.put(klic, dil.hodnota)
                // A 401 on any table stops the export at once, and the tables read so far are
                // thrown away.
                Vysledek.Neprihlasen -> return@withContext Vysledek.Neprihlasen
                is Vysledek.Nepovedlo -> return@withContext dil
            }
        }
        // Reached only when all six tables answered with arrays.
        Vysledek.Ok(cely)
    }

    /** Reads a REST path whose answer is a JSON array. */
    private fun ctiPole(pristup: String, cesta: String): Vysledek<JSONArray> {
        // Blocking helper; callers must already be off the main thread, as mojeData, profil and
        // ctiPoleIO are.
        val spojeni = otevri("GET", cesta) ?: return Vysledek.Nepovedlo("spojení")
        return try {
            spojeni.doOutput = false
            spojeni.setRequestProperty("Authorization", "Bearer $pristup")
            val kod = spojeni.responseCode
            val odpoved = precti(spojeni)
            when {
                // A 2xx answer that is not an array, such as a JSON object, makes JSONArray throw,
                // and runCatching turns that into Nepovedlo("odpověď") instead of the generic
                // catch.
                kod in 200..299 -> runCatching { JSONArray(odpoved) }.getOrNull()
                    ?.let { Vysledek.Ok(it) } ?: Vysledek.Nepovedlo("odpověď")

                kod == 401 -> Vysledek.Neprihlasen
                else -> Vysledek.Nepovedlo("kód $kod")
            }
        } catch (e: Exception) {
            Log.w(TAG, "data ze serveru se nenačetla: ${e.javaClass.simpleName}")
            // Reached only for exceptions outside the JSON parse, such as I/O errors while
            // sending.
            Vysledek.Nepovedlo(e.javaClass.simpleName)
        } finally {
            spojeni.disconnect()
        }
    }

    /** The user's profile: names and a code. */
    data class Profil(val jmeno: String, val prijmeni: String, val kod: String)

    /** The profile row; an empty answer counts as a failure. */
    suspend fun profil(pristup: String): Vysledek<Profil> = withContext(Dispatchers.IO) {
        /**
         * The server is expected to return at most the caller's own profile row, so only the first
         * element is used.
         */
        when (val dil = ctiPole(pristup, "/rest/v1/profily?select=jmeno,prijmeni,kod")) {
            is Vysledek.Ok -> {
                // An empty array gives null here, which turns into a failure rather than an empty
                // profile.
                val z = dil.hodnota.optJSONObject(0)
                    ?: return@withContext Vysledek.Nepovedlo("odpověď")
                // optString fills any missing column with an empty string instead of failing.
                Vysledek.Ok(
                    Profil(
                        jmeno = z.optString("jmeno"),
                        prijmeni = z.optString("prijmeni"),
                        kod = z.optString("kod"),
                    ),
                )
            }
            is Vysledek.Neprihlasen -> dil
            is Vysledek.Nepovedlo -> dil
        }
    }

    /** Stores the names, each cut to 80 characters. */
    suspend fun ulozProfil(pristup: String, jmeno: String, prijmeni: String): Vysledek<Unit> =
        rest(
            "POST",
            "/rest/v1/rpc/uloz_profil",
            pristup,
            JSONObject()
                .put("p_jmeno", jmeno.take(80))
                .put("p_prijmeni", prijmeni.take(80))
                .toString(),
            emptyArray(),
        )

    /**
     * Creates a scoring camera session on the server and returns its code.
     */
    suspend fun kameraZaloz(pristup: String): Vysledek<String> =
        when (val dil = rpc("kamera_zaloz", pristup, "{}")) {
            is Vysledek.Ok -> precisText(dil.hodnota)?.let { Vysledek.Ok(it) }
                ?: Vysledek.Nepovedlo("odpověď")
            is Vysledek.Neprihlasen -> dil
            is Vysledek.Nepovedlo -> dil
        }

    /** Writes the camera state; the result is whether the server answered `true`. */
    suspend fun kameraZapis(pristup: String, kod: String, stav: String): Vysledek<Boolean> = when (
        val dil = rpc(
            "kamera_zapis", pristup,
            JSONObject().put("p_kod", kod).put("p_stav", stav).toString(),
        )
    ) {
        is Vysledek.Ok -> Vysledek.Ok(dil.hodnota.trim() == "true")
        is Vysledek.Neprihlasen -> dil
        is Vysledek.Nepovedlo -> dil
    }

    /**
     * Ends the camera session named by kod; like the other rest calls, it succeeds on any 2xx
     * status and ignores the answer body.
     */
    suspend fun kameraKonec(pristup: String, kod: String): Vysledek<Unit> = rest(
        "POST", "/rest/v1/rpc/kamera_konec", pristup,
        JSONObject().put("p_kod", kod).toString(), emptyArray(),
    )

    /**
     * The state behind the camera code, or `null` if the server returns none.
     * Called without an access token.
     */
    suspend fun kameraStav(kod: String): Vysledek<String?> = when (
        val dil = rpc("kamera_stav", null, JSONObject().put("p_kod", kod).toString())
    ) {
        is Vysledek.Ok -> Vysledek.Ok(precisText(dil.hodnota))
        // Without a login there is nothing to renew, so 401 is a plain failure.
        is Vysledek.Neprihlasen -> Vysledek.Nepovedlo("kód 401")
        is Vysledek.Nepovedlo -> dil
    }

    /**
     * Publishes the match [zapas] and returns the id of its public copy.
     * [telo] must be a JSON object.
     */
    suspend fun zverejniZapas(pristup: String, zapas: String, telo: String): Vysledek<String> {
        // Invalid JSON object text fails here with Nepovedlo("zpráva"), before any network call.
        val zprava = runCatching { JSONObject(telo) }.getOrNull()
            ?: return Vysledek.Nepovedlo("zpráva")
        // p_zprava is nested as a JSON object, not as an escaped string, because it was parsed
        // first.
        val json = JSONObject().put("p_zapas", zapas).put("p_zprava", zprava).toString()
        // The function answers with a JSON string holding the new id; an answer of null or a
        // non-string value gives Nepovedlo("odpověď").
        return when (val dil = rpc("zverejni_zapas", pristup, json)) {
            is Vysledek.Ok -> precisText(dil.hodnota)?.let { Vysledek.Ok(it) }
                ?: Vysledek.Nepovedlo("odpověď")
            is Vysledek.Neprihlasen -> dil
            is Vysledek.Nepovedlo -> dil
        }
    }

    /**
     * The id of the public copy of [zapas], or `null` if there is none.
     */
    suspend fun zverejnenyZapas(pristup: String, zapas: String): Vysledek<String?> =
        when (val dil = ctiPoleIO(pristup, "/rest/v1/zverejnene?select=id&zapas=eq.${URLEncoder.encode(zapas, "UTF-8")}")) {
            is Vysledek.Ok -> Vysledek.Ok(dil.hodnota.optJSONObject(0)?.optString("id")?.takeIf { it.isNotBlank() })
            is Vysledek.Neprihlasen -> dil
            is Vysledek.Nepovedlo -> dil
        }

    /**
     * Removes the public copy of [zapas].
     */
    suspend fun zrusZverejneni(pristup: String, zapas: String): Vysledek<Unit> = rest(
        "POST", "/rest/v1/rpc/zrus_zverejneni", pristup,
        JSONObject().put("p_zapas", zapas).toString(), emptyArray(),
    )

    /** [ctiPole] on the IO dispatcher. */
    private suspend fun ctiPoleIO(pristup: String, cesta: String): Vysledek<JSONArray> =
        withContext(Dispatchers.IO) { ctiPole(pristup, cesta) }

    /** Calls a server function and returns its raw answer; without [pristup] the call is anonymous. */
    private suspend fun rpc(funkce: String, pristup: String?, telo: String): Vysledek<String> =
        withContext(Dispatchers.IO) {
            // Server functions are always called with POST on /rest/v1/rpc/<name>.
            val spojeni = otevri("POST", "/rest/v1/rpc/$funkce") ?: return@withContext Vysledek.Nepovedlo("spojení")
            try {
                // Without a token only the apikey header from otevri goes out, which is how
                // kameraStav calls anonymously.
                if (pristup != null) spojeni.setRequestProperty("Authorization", "Bearer $pristup")
                // Writing the body opens the connection; use closes the stream so the request is
                // complete before the status is read.
                spojeni.outputStream.use { it.write(telo.toByteArray(Charsets.UTF_8)) }
                val kod = spojeni.responseCode
                val odpoved = precti(spojeni)
                when {
                    // The body is kept raw; each caller decodes it, e.g. with precisText or a
                    // comparison with "true".
                    kod in 200..299 -> Vysledek.Ok(odpoved)
                    kod == 401 -> Vysledek.Neprihlasen
                    else -> Vysledek.Nepovedlo("kód $kod")
                }
            } catch (e: Exception) {
                // The log names the function but not its arguments or the token.
                Log.w(TAG, "$funkce selhalo: ${e.javaClass.simpleName}")
                Vysledek.Nepovedlo(e.javaClass.simpleName)
            } finally {
                spojeni.disconnect()
            }
        }

    /** Deletes the account through the server function. */
    suspend fun smazUcet(pristup: String): Vysledek<Unit> =
        rest("POST", "/rest/v1/rpc/smazat_ucet", pristup, "{}", emptyArray())

    /** Ends the session on the server side too. */
    suspend fun odhlas(pristup: String): Vysledek<Unit> =
        rest("POST", "/auth/v1/logout", pristup, "{}", emptyArray())

    /**
     * Shared by the ID-token and refresh-token grants; druh becomes the grant_type query value,
     * and no Authorization header is sent, only the apikey.
     */
    private suspend fun token(druh: String, telo: JSONObject): Vysledek<Relace> =
        withContext(Dispatchers.IO) {
            val spojeni = otevri("POST", "/auth/v1/token?grant_type=$druh")
                ?: return@withContext Vysledek.Nepovedlo("spojení")
            try {
                spojeni.outputStream.use { it.write(telo.toString().toByteArray(Charsets.UTF_8)) }
                val kod = spojeni.responseCode
                val odpoved = precti(spojeni)
                when {
                    // The current time is taken after the answer arrives, so the expiry is counted
                    // from receipt, not from when the request went out.
                    kod in 200..299 -> precisRelaci(odpoved, System.currentTimeMillis())
                        ?.let { Vysledek.Ok(it) }
                        ?: Vysledek.Nepovedlo("odpověď")
                    // A rejected grant counts as logged out.
                    kod == 400 || kod == 401 -> Vysledek.Neprihlasen
                    else -> Vysledek.Nepovedlo("kód $kod")
                }
            } catch (e: Exception) {
                // Only the exception type is logged.
                Log.w(TAG, "přihlášení na server selhalo: ${e.javaClass.simpleName}")
                Vysledek.Nepovedlo(e.javaClass.simpleName)
            } finally {
                spojeni.disconnect()
            }
        }

    /**
     * Runner for writes whose answer body is not needed; every caller sends a JSON body with POST.
     */
    private suspend fun rest(
        metoda: String,
        cesta: String,
        pristup: String,
        telo: String,
        hlavicky: Array<Pair<String, String>>,
    ): Vysledek<Unit> = withContext(Dispatchers.IO) {
        val spojeni = otevri(metoda, cesta) ?: return@withContext Vysledek.Nepovedlo("spojení")
        try {
            spojeni.setRequestProperty("Authorization", "Bearer $pristup")
            // Extra headers are set after Authorization, so a header with the same name in
            // hlavicky would replace it.
            for ((k, v) in hlavicky) spojeni.setRequestProperty(k, v)
            spojeni.outputStream.use { it.write(telo.toByteArray(Charsets.UTF_8)) }
            val kod = spojeni.responseCode
            // The body is read only to drain the stream and is then dropped.
            precti(spojeni)
            when {
                kod in 200..299 -> Vysledek.Ok(Unit)
                kod == 401 -> Vysledek.Neprihlasen
                else -> Vysledek.Nepovedlo("kód $kod")
            }
        } catch (e: Exception) {
            Log.w(TAG, "$cesta selhalo: ${e.javaClass.simpleName}")
            Vysledek.Nepovedlo(e.javaClass.simpleName)
        } finally {
            spojeni.disconnect()
        }
    }

    /**
     * trimEnd('/') keeps a trailing slash on adresa from doubling the leading slash of cesta, e.g.
     * "…/" + "/rest/v1/zapasy" becomes a single "/".
     */
    private fun otevri(metoda: String, cesta: String): HttpURLConnection? = try {
        (URL(adresa.trimEnd('/') + cesta).openConnection() as HttpURLConnection).apply {
            requestMethod = metoda
            // 8 seconds to connect and 12 seconds per read; passing either limit throws inside the
            // caller's try and becomes Nepovedlo with the exception's class name.
            connectTimeout = 8_000
            readTimeout = 12_000
            // On by default because most calls post a body; the GET readers switch it off.
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            // The public API key goes with every request.
            setRequestProperty("apikey", verejnyKlic)
        }
    } catch (e: Exception) {
        Log.w(TAG, "spojení se nepodařilo otevřít: ${e.javaClass.simpleName}")
        // A null here is turned into Nepovedlo("spojení") by every caller.
        null
    }

    /**
     * Never throws: any failure while reading gives an empty string, so callers go by the status
     * code alone.
     */
    private fun precti(spojeni: HttpURLConnection): String = try {
        // Error answers come in the error stream.
        val proud = if (spojeni.responseCode in 200..299) spojeni.inputStream else spojeni.errorStream
        // When the stream is missing, the result is an empty string as well.
        proud?.bufferedReader()?.use { it.readText() } ?: ""
    } catch (e: Exception) {
        ""
    }

    /**
     * Holds pure helpers that need neither the base address nor the key, so they can be used
     * without creating a client.
     */
    companion object {
        const val TAG = "KlientServeru"

        /**
         * Builds the upload body of a match window. [data] must be a JSON object.
         */
        fun okenkoJson(zapas: String, klub: String, data: String): String =
            JSONObject()
                .put("zapas", zapas)
                .put("klub", klub)
                .put("data", JSONObject(data))
                .toString()

        /**
         * Decodes a server function's answer that is a JSON string; anything else gives `null`.
         */
        fun precisText(odpoved: String): String? = try {
            // nextValue reads only the first JSON value: "\"abc\"" gives abc, while a JSON null, a
            // number or an object is not a String, so the result is null.
            JSONTokener(odpoved.trim()).nextValue() as? String
        } catch (e: Exception) {
            null
        }

        /**
         * Partner consents in the server's shape, sorted by partner id:
         * `{id: {udaje, od, okenko?}}`.
         */
        @Throws(JSONException::class)
        fun partneriJson(
            partneri: Map<String, Souhlasy.Partner>,
            okenka: Map<String, Boolean> = emptyMap(),
        ): JSONObject {
            val obj = JSONObject()
            // toSortedMap walks the partner ids in ascending order, so the same input always
            // builds the same object.
            for ((id, stav) in partneri.toSortedMap()) {
                // Data kinds are listed in Souhlasy.Udaj declaration order, not in the set's own
                // order, so equal sets always give equal arrays.
                val atributy = Souhlasy.Udaj.entries
                    .filter { it in stav.udaje }
                    .map { it.hodnota }
                // od is passed through unchanged.
                val radek = JSONObject().put("udaje", JSONArray(atributy)).put("od", stav.od)
                // okenko only for partners that have a choice in [okenka].
                okenka[id]?.let { radek.put("okenko", if (it) "jmena" else "bez_jmen") }
                obj.put(id, radek)
            }
            return obj
        }

        /**
         * Parses the partner list. Entries with an invalid id and the reserved id are
         * skipped; text that is not a JSON array gives `null`.
         */
        fun precisPartnery(text: String): List<Partner>? = try {
            // A top-level value that is not an array throws here, and the catch turns that into
            // null.
            val pole = JSONArray(text)
            (0 until pole.length()).mapNotNull {
                // Array elements that are not objects are skipped, not treated as errors.
                val z = pole.optJSONObject(it) ?: return@mapNotNull null
                val id = z.optString("id")
                // The id must pass Souhlasy.platneId, and "padel_cesko" is never listed even when
                // valid.
                if (!Souhlasy.platneId(id) || id == "padel_cesko") {
                    null
                } else {
                    Partner(
                        id = id,
                        nazev = z.optString("nazev").ifBlank { id },
                        zeme = z.optString("zeme"),
                        web = z.optString("web"),
                    )
                }
            }
        } catch (e: Exception) {
            null
        }

        /**
         * Parses a token answer into a session; [ted] is the current time the expiry
         * is counted from. Missing or blank tokens give `null`.
         */
        fun precisRelaci(text: String, ted: Long): Relace? = try {
            // A missing "user" object or a missing access_token, refresh_token or user id throws,
            // and the catch returns null.
            val j = JSONObject(text)
            val uzivatel = j.getJSONObject("user")
            val vlastni = uzivatel.optJSONObject("user_metadata")
            val pristup = j.getString("access_token")
            val obnova = j.getString("refresh_token")
            // A token that is present but blank is rejected just like a missing one.
            if (pristup.isBlank() || obnova.isBlank()) {
                null
            } else {
                // platiDo is ted plus expires_in seconds in milliseconds: with ted 1000 and
                // expires_in 3600 it is 1000 + 3_600_000 = 3_601_000, and a missing expires_in
                // counts as 3600.
                Relace(
                    pristup = pristup,
                    obnova = obnova,
                    platiDo = ted + j.optLong("expires_in", 3600L) * 1000,
                    uzivatel = uzivatel.getString("id"),
                    email = uzivatel.optString("email", ""),
                    // full_name first, then name.
                    jmeno = vlastni?.optString("full_name", "")
                        ?.ifBlank { vlastni.optString("name", "") }
                        .orEmpty(),
                )
            }
        } catch (e: Exception) {
            null
        }

        /**
         * Parses the match list. Entries without an id, a record or a valid date are
         * skipped; text that is not a JSON array gives `null`.
         */
        fun precisZapasy(text: String): List<ZapasNaServeru>? = try {
            // Same array handling as precisPartnery: only text that is not an array fails the
            // whole parse.
            val pole = JSONArray(text)
            (0 until pole.length()).mapNotNull {
                val z = pole.optJSONObject(it) ?: return@mapNotNull null
                val id = z.optString("id")
                val zaznam = z.optString("zaznam")
                // Rows without an id or a record cannot be stored locally, so they are dropped.
                if (id.isBlank() || zaznam.isBlank()) {
                    null
                } else {
                    // dohrano falls back to false when the column is missing or not a boolean.
                    ZapasNaServeru(
                        id = id,
                        zalozen = runCatching {
                            // zalozen must carry an offset, such as the Z suffix that ulozZapas
                            // sends; a missing value (optString gives "") or an unparseable one
                            // drops the row through the return to mapNotNull.
                            OffsetDateTime.parse(z.optString("zalozen"))
                                .toInstant()
                                .toEpochMilli()
                        }.getOrNull() ?: return@mapNotNull null,
                        dohrano = z.optBoolean("dohrano"),
                        zaznam = zaznam,
                    )
                }
            }
        } catch (e: Exception) {
            // Reached only for a malformed top-level answer, since bad rows are skipped
            // individually.
            null
        }
    }
}
