/*
 * Talks JSON over HTTP to a server whose base address each caller passes in. It logs in with
 * e-mail and password or with a refresh key, and loads the player's finished and tournament
 * matches with a bearer token. Each public suspend call runs on the IO dispatcher and opens its
 * own connection through spoj, reads the status code and then the body through precti, and hands
 * that body to a parse helper. Every failure becomes a value of a sealed result type rather than
 * an exception. The only state shared between calls is the log tag, and each connection is
 * disconnected in a finally block.
 */
package cz.torbetec.score.sync

import android.util.Log
import cz.torbetec.score.core.ZTurnaje
import java.net.HttpURLConnection
import java.net.URL
import java.time.OffsetDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Klient uživatelského účtu: přihlášení, obnova přihlášení a načítání zápasů hráče.
 * Síťová komunikace běží na [Dispatchers.IO].
 */
class KlientUctu {

    /** Odpověď na přihlášení. */
    data class Prihlaseni(
        val token: String,
        val obnova: String,
        val platiDo: Long,
        val obnovaPlatiDo: Long,
        val jmeno: String,
        val profil: String,
    )

    sealed interface Vysledek {
        data class Ok(val prihlaseni: Prihlaseni) : Vysledek
        data object SpatneUdaje : Vysledek          // e-mail/heslo nesouhlasí
        data object KlicNeplati : Vysledek          // server klíč nepřijal
        /**
         * zkusZaSekund holds the seconds from the Retry-After header, or 900 when the header is
         * missing or not a plain integer.
         */
        data class PrilisMnohoPokusu(val zkusZaSekund: Long) : Vysledek
        data class Nepovedlo(val duvod: String) : Vysledek  // síť / server
    }

    /** Přihlášení e-mailem a heslem. */
    suspend fun prihlas(adresa: String, email: String, heslo: String): Vysledek =
        posli("$adresa/api/v1/prihlaseni", JSONObject().apply {
            put("email", email.trim())
            put("heslo", heslo)
        })

    /** Obnoví přihlášení obnovovacím klíčem. */
    suspend fun obnov(adresa: String, obnova: String): Vysledek =
        posli("$adresa/api/v1/obnova", JSONObject().apply {
            put("obnova", obnova)
        })

    /**
     * The body must be written before responseCode is read, because reading the code sends the
     * request and the output stream can no longer be used after that. Exceptions from the write,
     * the read or parsing all end as Nepovedlo carrying the exception's simple class name.
     */
    private suspend fun posli(url: String, telo: JSONObject): Vysledek = withContext(Dispatchers.IO) {
        // spoj returns null when the URL cannot be built or the connection cannot be opened, so
        // there is nothing to disconnect on that path.
        val spoj = spoj(url) ?: return@withContext Vysledek.Nepovedlo("spojení")
        try {
            spoj.outputStream.use {
                it.write(telo.toString().toByteArray(Charsets.UTF_8))
            }
            val kod = spoj.responseCode
            val text = precti(spoj)
            when (kod) {
                in 200..299 -> precisPrihlaseni(text)
                // Retry-After in HTTP-date form fails toLongOrNull and falls back to 900 seconds.
                429 -> Vysledek.PrilisMnohoPokusu(
                    spoj.getHeaderField("Retry-After")?.toLongOrNull() ?: 900L,
                )
                // A 401 is split by searching the raw body for the substring klic_neplati, and
                // anything else counts as wrong credentials.
                401 -> if (text.contains("klic_neplati")) Vysledek.KlicNeplati
                    else Vysledek.SpatneUdaje
                else -> {
                    Log.w(TAG, "přihlášení selhalo: $kod")
                    Vysledek.Nepovedlo("kód $kod")
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "přihlášení selhalo", e)
            Vysledek.Nepovedlo(e.javaClass.simpleName)
        } finally {
            spoj.disconnect()
        }
    }

    /**
     * Turns the relative lifetimes in the response into absolute epoch milliseconds from the
     * device clock at parse time. For example, platnost_s 30 is raised to 60, so platiDo is now
     * plus 60000. A missing token makes getString throw, and the result is Nepovedlo("odpověď").
     */
    private fun precisPrihlaseni(text: String): Vysledek = try {
        val json = JSONObject(text)
        val ted = System.currentTimeMillis()
        val platnostS = json.optLong("platnost_s", 3600L).coerceIn(60L, 7 * 24 * 3600L)
        // Unlike the token lifetime, the refresh lifetime is not clamped. Its default of 30 days
        // is 2592000 seconds.
        val obnovaS = json.optLong("obnova_platnost_s", 30 * 24 * 3600L)
        Vysledek.Ok(
            Prihlaseni(
                token = json.getString("token"),
                obnova = json.optString("obnova", ""),
                platiDo = ted + platnostS * 1000L,
                obnovaPlatiDo = ted + obnovaS * 1000L,
                jmeno = json.optString("jmeno", ""),
                profil = json.optString("profil", ""),
            )
        )
    } catch (e: Exception) {
        Log.w(TAG, "odpovědi na přihlášení se nedá věřit", e)
        Vysledek.Nepovedlo("odpověď")
    }

    /** Dohraný zápas z historie hráče. */
    data class DohranyZapas(
        val id: String,
        val dohrano: Long,
        val hraciA: String,
        val hraciB: String,
        val skore: String,
        val bezJmen: Boolean,
        val nedohrano: Boolean,
    )

    sealed interface Historie {
        data class Ok(val zapasy: List<DohranyZapas>) : Historie
        data object KlicNeplati : Historie
        data class Nepovedlo(val duvod: String) : Historie
    }

    /** Dohrané zápasy přihlášeného hráče. */
    suspend fun dohraneZapasy(adresa: String, token: String): Historie = withContext(Dispatchers.IO) {
        // This GET still carries the JSON Content-Type set by spoj, and doOutput stays off.
        val spoj = spoj("$adresa/api/v1/moje-zapasy?stav=dohrane", "GET")
            ?: return@withContext Historie.Nepovedlo("spojení")
        try {
            // The header has to be set before responseCode is read, since reading it sends the
            // request.
            spoj.setRequestProperty("Authorization", "Bearer $token")
            val kod = spoj.responseCode
            val text = precti(spoj)
            when (kod) {
                in 200..299 -> prectiDohrane(text)
                401 -> Historie.KlicNeplati
                else -> Historie.Nepovedlo("kód $kod")
            }
        } catch (e: Exception) {
            Log.w(TAG, "historie se nepodařila načíst", e)
            Historie.Nepovedlo(e.javaClass.simpleName)
        } finally {
            spoj.disconnect()
        }
    }

    /**
     * A missing zapasy array is reported as a failure. Non-object entries are skipped and entries
     * with a blank id are filtered out.
     */
    private fun prectiDohrane(text: String): Historie = try {
        val pole = JSONObject(text).optJSONArray("zapasy")
            ?: return Historie.Nepovedlo("chybí zapasy")
        val zapasy = (0 until pole.length()).mapNotNull { i ->
            val z = pole.optJSONObject(i) ?: return@mapNotNull null
            // Without a tymy array both teams become empty strings, because jmena gets null
            // objects.
            val tymy = z.optJSONArray("tymy") ?: JSONArray()
            DohranyZapas(
                id = z.optString("id"),
                dohrano = cas(z.optString("dohrano")),
                hraciA = jmena(tymy.optJSONObject(0)).joinToString(" / "),
                hraciB = jmena(tymy.optJSONObject(1)).joinToString(" / "),
                skore = z.optString("skore"),
                bezJmen = z.optBoolean("bez_jmen", false),
                nedohrano = z.optBoolean("nedohrano", false),
            )
        }.filter { it.id.isNotBlank() }
        // This separates an empty history from an unreadable one. Three entries that all lack an
        // id give Nepovedlo, while an empty array gives Ok with no matches.
        if (pole.length() > 0 && zapasy.isEmpty()) {
            Log.w(TAG, "historie: ${pole.length()} položek, použitelná žádná")
            return Historie.Nepovedlo("nerozumím položkám")
        }
        Historie.Ok(zapasy)
    } catch (e: Exception) {
        Log.w(TAG, "historii se nedá věřit", e)
        Historie.Nepovedlo(e.javaClass.simpleName)
    }

    /**
     * Expects a timestamp with an explicit offset. A null, blank or unparsable value yields 0.
     */
    private fun cas(text: String?): Long =
        try {
            if (!text.isNullOrBlank()) OffsetDateTime.parse(text).toInstant().toEpochMilli() else 0L
        } catch (e: Exception) {
            Log.w(TAG, "čas se nedá přečíst")
            0L
        }

    /** Turnajový zápas hráče i s pravidly. */
    data class TurnajovyZapas(
        val id: String,
        val turnaj: String,
        val klub: String,
        val kurt: String,
        val kolo: Int,
        val hraciA: List<String>,
        val hraciB: List<String>,
        val shoda: String,
        val viteznychSetu: Int,
        val rozhodujiciSet: String,
        val format: String,
        val sdileni: String,
        val naCasMin: Int? = null,
        val podaniPo: Int? = null,
        val zacatekMs: Long? = null,
    )

    sealed interface Zapasy {
        /**
         * odchylka is null when the response has no numeric ted_ms.
         */
        data class Ok(val zapasy: List<TurnajovyZapas>, val odchylka: Long? = null) : Zapasy
        data object KlicNeplati : Zapasy
        data class Nepovedlo(val duvod: String) : Zapasy
    }

    /**
     * Turnajové zápasy hráče. [Zapasy.Ok.odchylka] je odchylka hodin serveru,
     * změřená podle času odeslání a přijetí odpovědi.
     */
    suspend fun mojeZapasy(adresa: String, token: String): Zapasy = withContext(Dispatchers.IO) {
        val spoj = spoj("$adresa/api/v1/moje-zapasy", "GET")
            ?: return@withContext Zapasy.Nepovedlo("spojení")
        try {
            spoj.setRequestProperty("Authorization", "Bearer $token")
            // odeslano is taken just before responseCode sends the request, and vraceno just after
            // the body has been read. The measured interval therefore covers the whole round trip,
            // including reading the body.
            val odeslano = System.currentTimeMillis()
            val kod = spoj.responseCode
            val text = precti(spoj)
            val vraceno = System.currentTimeMillis()
            when (kod) {
                in 200..299 -> {
                    // precisZapasy gives null for a body that can't be read as JSON, so a 2xx
                    // whose body failed to arrive or parse is a failure, not an empty list.
                    val zapasy = precisZapasy(text) ?: return@withContext Zapasy.Nepovedlo("odpověď")
                    // odchylka hodin serveru vůči času odeslání a přijetí
                    val odchylka = tedServeru(text)?.let {
                        // The server time and both local timestamps are passed on to
                        // ZTurnaje.odchylka.
                        ZTurnaje.odchylka(it, odeslano, vraceno)
                    }
                    Zapasy.Ok(zapasy, odchylka)
                }
                401 -> Zapasy.KlicNeplati
                else -> Zapasy.Nepovedlo("kód $kod")
            }
        } catch (e: Exception) {
            Log.w(TAG, "moje zápasy se nepodařilo načíst", e)
            Zapasy.Nepovedlo(e.javaClass.simpleName)
        } finally {
            spoj.disconnect()
        }
    }

    /** Číselná hodnota klíče, jinak null. */
    private fun cislo(o: JSONObject, klic: String): Long? =
        if (o.has(klic) && !o.isNull(klic)) {
            val hodnota = o.optLong(klic)
            // optLong would also turn a string such as "5" into 5, so the raw value is checked to
            // be a Number. Strings therefore give null, and a fractional number like 5.7 is
            // truncated to 5.
            if (o.opt(klic) is Number) hodnota else null
        } else {
            null
        }

    /** Čas serveru (`ted_ms`), podle kterého se měří odchylka hodin. */
    internal fun tedServeru(text: String): Long? = try {
        // Unparsable JSON yields null instead of an exception, so mojeZapasy then reports no clock
        // offset.
        cislo(JSONObject(text), "ted_ms")
    } catch (e: Exception) {
        null
    }

    /** Neprázdná jména hráčů týmu. */
    private fun jmena(tym: JSONObject?): List<String> {
        // A null team object or a missing hraci array gives an empty list, and blank names are
        // dropped.
        val pole = tym?.optJSONArray("hraci") ?: return emptyList()
        return (0 until pole.length())
            .map { pole.optString(it) }
            .filter { it.isNotBlank() }
    }

    /** Rozebere seznam turnajových zápasů; při chybě vrátí null. */
    internal fun precisZapasy(text: String): List<TurnajovyZapas>? = try {
        // Unlike prectiDohrane, a missing zapasy array here is an empty list, not a failure.
        val pole = JSONObject(text).optJSONArray("zapasy") ?: JSONArray()
        (0 until pole.length()).mapNotNull { i ->
            val z = pole.optJSONObject(i) ?: return@mapNotNull null
            val tymy = z.optJSONArray("tymy") ?: JSONArray()
            // When pravidla is absent, every rule takes its default: star_point, 2 winning sets,
            // normalni and klasicky.
            val pravidla = z.optJSONObject("pravidla") ?: JSONObject()
            TurnajovyZapas(
                id = z.optString("id"),
                turnaj = z.optString("turnaj"),
                klub = z.optString("klub"),
                kurt = z.optString("kurt"),
                kolo = z.optInt("kolo", 0),
                hraciA = jmena(tymy.optJSONObject(0)),
                hraciB = jmena(tymy.optJSONObject(1)),
                shoda = pravidla.optString("shoda", "star_point"),
                viteznychSetu = pravidla.optInt("viteznych_setu", 2),
                rozhodujiciSet = pravidla.optString("rozhodujici_set", "normalni"),
                format = pravidla.optString("format", "klasicky"),
                sdileni = z.optString("sdileni", "nesdilet"),
                naCasMin = cislo(z, "na_cas_min")?.toInt(),
                podaniPo = cislo(z, "podani_po")?.toInt(),
                zacatekMs = cislo(z, "zacatek_ms"),
            )
        }
    } catch (e: Exception) {
        Log.w(TAG, "seznamu zápasů se nedá věřit", e)
        null
    }

    /**
     * openConnection only prepares the connection. The connect timeout of 8 s and the read timeout
     * of 12 s apply once the request goes out, and only POST enables output.
     */
    private fun spoj(url: String, metoda: String = "POST"): HttpURLConnection? = try {
        (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = metoda
            connectTimeout = 8_000
            readTimeout = 12_000
            setRequestProperty("Content-Type", "application/json")
            if (metoda == "POST") {
                doOutput = true
            }
        }
    } catch (e: Exception) {
        Log.w(TAG, "spojení se nepodařilo otevřít", e)
        null
    }

    private fun precti(spojeni: HttpURLConnection): String = try {
        // Non-2xx bodies come from errorStream, which can be null, and then the result is an empty
        // string. Any read error also yields an empty string.
        val proud = if (spojeni.responseCode in 200..299) spojeni.inputStream else spojeni.errorStream
        proud?.bufferedReader()?.use { it.readText() } ?: ""
    } catch (e: Exception) {
        ""
    }

    private companion object {
        const val TAG = "KlientUctu"
    }
}
