/*
 * Local replacement for the app's servers, whose `.example` hosts cannot be had here: one HTTP
 * server on loopback that stands in for all of them at once (their paths do not collide):
 * - the account and web-copy API that KlientUctu and KlientWebu call (`/api/v1/…`, WebovaApi.kt);
 * - the hosted backend that KlientServeru calls (`/auth/v1`, `/rest/v1`, `/functions/v1`,
 *   HostovanyBackend.kt);
 * - the version file that KontrolaVerze reads (`/stahnout/verze.json`, here).
 * It keeps what it is sent in memory and answers from that and from the data file a run names;
 * nothing is written back to the file. Only camera sessions may outlive a run, in a file of their own
 * (HostovanyBackend.kt).
 *
 * The data file (JSON; stubs/server/data.json is an example):
 * {
 *   "platnost_s": 3600,                // optional: lifetime of access tokens (both APIs), seconds
 *   "obnova_platnost_s": 2592000,      // optional: lifetime of the account API's refresh keys
 *   "ucty": [                          // accounts of the account API (e-mail + password sign-in);
 *                                      // jmeno is also the Google user's name for that e-mail
 *     {"email": "…", "heslo": "…", "jmeno": "…", "profil": "…"}
 *   ],
 *   "turnajove_zapasy": [              // tournament matches, answered by GET /api/v1/moje-zapasy
 *     {"ucty": ["<e-mail>", …],        // the accounts that see the match
 *      "zacatek_za_min": 30,           // optional: start, minutes after the server started;
 *                                      // answered as zacatek_ms (epoch ms), absent = no start
 *      "id": "…", "turnaj": "…", "klub": "<partner id>", "kurt": "…", "kolo": 1,
 *      "tymy": [{"hraci": […]}, {"hraci": […]}],
 *      "pravidla": {"shoda": "…", "viteznych_setu": 2, "rozhodujici_set": "…", "format": "…"},
 *      "sdileni": "live", "na_cas_min": 20, "podani_po": 4}   // the rest is answered as it is
 *   ],
 *   "partneri": [{"id": "…", "nazev": "…", "zeme": "…", "web": "…"}],   // table partneri; give all
 *                                      // four: a missing one is answered as null, which
 *                                      // Android's optString reads as the text "null"
 *   "verze": {"kod": 150, "verze": "1.5.0", "adresa": "…"}              // /stahnout/verze.json
 * }
 *
 * A run starts it with NahradniServer.spust(dataFile, verejnyKlic[, port, cameraFile]) (port 0 = any free port), points
 * the app at adresa and stops it with zastav().
 */
package cz.torbetec.score.stubs

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import org.json.JSONObject

/**
 * Náhradní server: účet a webové kopie zápasů, hostovaný backend a soubor s verzí na jednom portu.
 * Požadavky vyřizuje jedno vlákno serveru, jeden po druhém, takže stav nepotřebuje zámky.
 */
class NahradniServer private constructor(private val http: HttpServer, data: JSONObject, verejnyKlic: String, kamery: File?) {

    private val web = WebovaApi(data, System.currentTimeMillis())
    private val backend = HostovanyBackend(data, verejnyKlic, web::ucetZTokenu, kamery)
    private val verze: JSONObject? = data.optJSONObject("verze")

    /** Základ adres, např. `http://127.0.0.1:41234`. */
    val adresa: String get() = "http://127.0.0.1:${http.address.port}"

    /** Zastaví server; rozpracované požadavky se nedokončí. */
    fun zastav() = http.stop(0)

    private fun vyrid(p: Pozadavek): Odpoved = when {
        p.cesta == "/stahnout/verze.json" ->
            if (p.metoda != "GET") Odpoved(405) else verze?.let { Odpoved(200, it.toString()) } ?: Odpoved(404)
        p.cesta.startsWith("/api/v1/") -> web.vyrid(p)
        p.cesta.startsWith("/auth/v1/") || p.cesta.startsWith("/rest/v1/") || p.cesta.startsWith("/functions/v1/") ->
            backend.vyrid(p)
        else -> Odpoved(404)
    }

    private fun obsluz(vymena: HttpExchange) {
        val odpoved = try {
            vyrid(Pozadavek.z(vymena))
        } catch (e: Exception) {
            Odpoved(500, JSONObject().put("chyba", e.toString()).toString())
        }
        for ((k, v) in odpoved.hlavicky) vymena.responseHeaders.add(k, v)
        val bajty = odpoved.telo?.toByteArray(Charsets.UTF_8)
        if (bajty != null) vymena.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        // -1 = bez těla (204 jiné nesmí).
        vymena.sendResponseHeaders(odpoved.kod, if (bajty == null || bajty.isEmpty()) -1 else bajty.size.toLong())
        if (bajty != null && bajty.isNotEmpty()) vymena.responseBody.use { it.write(bajty) }
        vymena.close()
    }

    companion object {
        /**
         * Spustí server na 127.0.0.1 a [port] (0 = libovolný volný) s daty ze souboru [data];
         * [verejnyKlic] je klíč, který backend čeká v hlavičce `apikey`; relace kamery přetrvají
         * v souboru [kamery], je-li dán.
         */
        fun spust(data: File, verejnyKlic: String, port: Int = 0, kamery: File? = null): NahradniServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val server = NahradniServer(http, JSONObject(data.readText()), verejnyKlic, kamery)
            http.createContext("/") { server.obsluz(it) }
            http.start()
            return server
        }
    }
}

/** Jeden požadavek: metoda, dekódovaná cesta, parametry dotazu po řadě, hlavičky a tělo. */
internal class Pozadavek(
    val metoda: String,
    val cesta: String,
    val dotaz: List<Pair<String, String>>,
    private val hlavicky: Headers,
    val telo: String,
) {
    fun hlavicka(jmeno: String): String? = hlavicky.getFirst(jmeno)

    /** Token z `Authorization: Bearer …`, nebo null. */
    fun bearer(): String? = hlavicka("Authorization")?.takeIf { it.startsWith("Bearer ") }
        ?.removePrefix("Bearer ")?.trim()?.ifBlank { null }

    fun parametr(jmeno: String): String? = dotaz.firstOrNull { it.first == jmeno }?.second

    /** Tělo jako objekt JSON, nebo null, když jím není. */
    fun json(): JSONObject? = try {
        JSONObject(telo)
    } catch (e: Exception) {
        null
    }

    companion object {
        fun z(v: HttpExchange): Pozadavek {
            val dotaz = v.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.map {
                dekoduj(it.substringBefore('=')) to dekoduj(it.substringAfter('=', ""))
            }
            return Pozadavek(
                v.requestMethod, v.requestURI.path, dotaz, v.requestHeaders,
                v.requestBody.use { it.readBytes() }.toString(Charsets.UTF_8),
            )
        }

        private fun dekoduj(s: String) = URLDecoder.decode(s, "UTF-8")
    }
}

/** Odpověď: stav, tělo (null = bez těla) a hlavičky navíc. */
internal class Odpoved(val kod: Int, val telo: String? = null, val hlavicky: List<Pair<String, String>> = emptyList())

private val nahoda = SecureRandom()

/** Náhodný text délky [delka] ze znaků [abeceda]. */
internal fun nahodny(delka: Int, abeceda: String = "abcdefghijkmnpqrstuvwxyz23456789"): String =
    (1..delka).map { abeceda[nahoda.nextInt(abeceda.length)] }.joinToString("")

/** Čas ve tvaru ISO-8601 s posunem (UTC), např. `2024-05-01T10:00:00Z`. */
internal fun iso(ms: Long): String =
    DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(Instant.ofEpochMilli(ms).atOffset(ZoneOffset.UTC))
