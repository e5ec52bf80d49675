/*
 * Part of the local replacement server (NahradniServer.kt): stands in for the hosted backend that
 * KlientServeru calls, a GoTrue/PostgREST-style service. Every call must carry the `apikey` header
 * the server was started with (else 401); rows belong to the user of the Bearer access token.
 * - POST /auth/v1/token?grant_type=id_token {provider: google, id_token, nonce}: the id token of the
 *   sign-in stand-in, exactly "google:<e-mail>"; the user is made on first sign-in (with a profily
 *   row). ?grant_type=refresh_token {refresh_token}: a new session, the old refresh token is spent.
 *   Both answer {access_token, token_type, expires_in, expires_at, refresh_token, user:{id, email,
 *   user_metadata}}; a rejected grant → 400. POST /auth/v1/logout → 204, all the user's tokens end.
 * - /rest/v1/<table>, tables zapasy, souhlasy, okenka (written with POST), profily, propojeni,
 *   zverejnene (read only, written by the functions below) and partneri (from the data file, seen
 *   by everyone). GET takes select=*|col,…, order=col[.asc|.desc],…, limit, offset and col=eq.value
 *   and answers a JSON array. POST inserts one object (201); on_conflict=cols with
 *   `Prefer: resolution=merge-duplicates` merges into the row with the same values there, without
 *   it such a row → 409. An unknown column → 400. Timestamps are answered as ISO-8601 with offset.
 * - POST /rest/v1/rpc/<fn>: uloz_profil {p_jmeno, p_prijmeni} → 204; kamera_zaloz → "<code>" (eight
 *   characters as prenos/Kamera accepts); kamera_zapis {p_kod, p_stav} → true, or false when the
 *   session is gone; kamera_konec {p_kod} → 204; kamera_stav {p_kod} (no login needed) → the last
 *   state as a JSON string, or null; zverejni_zapas {p_zapas, p_zprava} → "<public id>" (the same
 *   id again for the same match); zrus_zverejneni {p_zapas} → 204; smazat_ucet → 204, the user
 *   and all their rows, sessions and tokens go. Unknown function → 404. Camera sessions outlive a
 *   run when the run names a file for them (read at start, written after each function call), so
 *   a later run's camera phone reads the session an earlier run's scorer created.
 * - POST /functions/v1/propojit-padel-cesko {klic}: klic is a valid token of the account API
 *   (WebovaApi); the link is stored in propojeni → 204, another klic → 400.
 */
package cz.torbetec.score.stubs

import java.io.File
import java.time.OffsetDateTime
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/** Hostovaný backend: přihlášení, tabulky po vlastnících a serverové funkce. */
internal class HostovanyBackend(
    data: JSONObject,
    private val verejnyKlic: String,
    /** E-mail účtu webového API podle jeho tokenu, nebo null. */
    private val ucetWebu: (String?, Long) -> String?,
    /** Soubor, ve kterém relace kamery přetrvají mezi spuštěními, nebo null. */
    private val souborKamer: File? = null,
) {

    private class Uzivatel(val id: String, val email: String)

    /** Přístupový token: čí je a do kdy platí. */
    private class Pristup(val uzivatel: String, val platiDo: Long)

    /**
     * Tabulka: její sloupce, primární klíč, [razitko] = sloupec s časem posledního zápisu,
     * [zapis] = smí se do ní psát přes REST, [verejna] = vidí ji každý celou.
     */
    private class Tabulka(
        val sloupce: Set<String>,
        val klic: List<String>,
        val razitko: String? = null,
        val zapis: Boolean = false,
        val verejna: Boolean = false,
    ) {
        val radky = mutableListOf<JSONObject>()
    }

    /** Relace kamery: čí je a poslední zapsaný stav. */
    private class Kamera(val vlastnik: String, var stav: String? = null)

    private val platnostS = data.optLong("platnost_s", 3600L)
    private val jmena = (data.optJSONArray("ucty") ?: JSONArray()).let { a ->
        (0 until a.length()).map { a.getJSONObject(it) }
            .associate { it.optString("email").trim().lowercase() to it.optString("jmeno", "") }
    }
    private val uzivatele = LinkedHashMap<String, Uzivatel>()
    private val pristupy = HashMap<String, Pristup>()
    private val obnovy = HashMap<String, String>()
    private val kamery = HashMap<String, Kamera>()
    private val tabulky = mapOf(
        "zapasy" to Tabulka(setOf("vlastnik", "id", "zalozen", "dohrano", "zaznam", "souhrn", "pro_partnery"), listOf("vlastnik", "id"), zapis = true),
        "souhlasy" to Tabulka(setOf("vlastnik", "sbirat_zdravi", "server_udaje", "zneni", "partneri", "zmeneno"), emptyList(), "zmeneno", zapis = true),
        "okenka" to Tabulka(setOf("vlastnik", "zapas", "klub", "data", "upraven"), listOf("vlastnik", "zapas"), "upraven", zapis = true),
        "profily" to Tabulka(setOf("vlastnik", "jmeno", "prijmeni", "kod"), listOf("vlastnik")),
        "propojeni" to Tabulka(setOf("vlastnik", "email", "propojeno"), listOf("vlastnik"), "propojeno"),
        "zverejnene" to Tabulka(setOf("id", "vlastnik", "zapas", "zprava", "zalozeno"), listOf("id")),
        "partneri" to Tabulka(setOf("id", "nazev", "zeme", "web"), listOf("id"), verejna = true),
    )

    init {
        val partneri = data.optJSONArray("partneri") ?: JSONArray()
        for (i in 0 until partneri.length()) tabulky.getValue("partneri").radky += partneri.getJSONObject(i)
        val ulozene = souborKamer?.takeIf { it.isFile }?.let { JSONObject(it.readText()) } ?: JSONObject()
        for (kod in ulozene.keys()) ulozene.getJSONObject(kod).let {
            kamery[kod] = Kamera(it.getString("vlastnik"), it.optString("stav").ifEmpty { null })
        }
    }

    fun vyrid(p: Pozadavek): Odpoved {
        if (p.hlavicka("apikey") != verejnyKlic) return Odpoved(401, zprava("Invalid API key"))
        val ted = System.currentTimeMillis()
        val cesta = p.cesta
        return when {
            cesta == "/auth/v1/token" && p.metoda == "POST" -> token(p, ted)
            cesta == "/auth/v1/logout" && p.metoda == "POST" -> odhlas(p, ted)
            cesta.startsWith("/rest/v1/rpc/") && p.metoda == "POST" ->
                funkce(p, cesta.removePrefix("/rest/v1/rpc/"), ted).also { ulozKamery() }
            cesta.startsWith("/rest/v1/") -> tabulka(p, cesta.removePrefix("/rest/v1/"), ted)
            cesta == "/functions/v1/propojit-padel-cesko" && p.metoda == "POST" -> propoj(p, ted)
            else -> Odpoved(404, zprava("nenalezeno"))
        }
    }

    // ------------------------------------------------------------------ přihlášení

    private fun token(p: Pozadavek, ted: Long): Odpoved {
        val telo = p.json() ?: return spatnyGrant("tělo")
        val uzivatel = when (p.parametr("grant_type")) {
            "id_token" -> {
                val email = telo.optString("id_token").takeIf { telo.optString("provider") == "google" }
                    ?.let { GOOGLE.matchEntire(it)?.groupValues?.get(1)?.lowercase() }
                    ?: return spatnyGrant("id_token")
                uzivatele.values.firstOrNull { it.email == email } ?: zaloz(email)
            }
            "refresh_token" -> obnovy.remove(telo.optString("refresh_token"))?.let { uzivatele[it] }
                ?: return spatnyGrant("refresh_token")
            else -> return spatnyGrant("grant_type")
        }
        val pristup = nahodny(40)
        val obnova = nahodny(40)
        pristupy[pristup] = Pristup(uzivatel.id, ted + platnostS * 1000)
        obnovy[obnova] = uzivatel.id
        val metadata = JSONObject()
        jmena[uzivatel.email]?.takeIf { it.isNotBlank() }?.let { metadata.put("full_name", it).put("name", it) }
        return Odpoved(
            200,
            JSONObject()
                .put("access_token", pristup)
                .put("token_type", "bearer")
                .put("expires_in", platnostS)
                .put("expires_at", ted / 1000 + platnostS)
                .put("refresh_token", obnova)
                .put("user", JSONObject().put("id", uzivatel.id).put("email", uzivatel.email).put("user_metadata", metadata))
                .toString(),
        )
    }

    /** Nový uživatel i s řádkem profilu. */
    private fun zaloz(email: String): Uzivatel {
        val u = Uzivatel(UUID.randomUUID().toString(), email)
        uzivatele[u.id] = u
        var kod: String
        do kod = nahodny(6, KAMERA) while (tabulky.getValue("profily").radky.any { it.optString("kod") == kod })
        tabulky.getValue("profily").radky +=
            JSONObject().put("vlastnik", u.id).put("jmeno", "").put("prijmeni", "").put("kod", kod)
        return u
    }

    private fun odhlas(p: Pozadavek, ted: Long): Odpoved {
        val uzivatel = prihlaseny(p, ted) ?: return neprihlasen()
        zapomenTokeny(uzivatel)
        return Odpoved(204)
    }

    /** Id uživatele podle platného přístupového tokenu, jinak null. */
    private fun prihlaseny(p: Pozadavek, ted: Long): String? =
        pristupy[p.bearer() ?: return null]?.takeIf { it.platiDo > ted }?.uzivatel

    private fun zapomenTokeny(uzivatel: String) {
        pristupy.values.removeAll { it.uzivatel == uzivatel }
        obnovy.values.removeAll { it == uzivatel }
    }

    // ------------------------------------------------------------------ tabulky

    private fun tabulka(p: Pozadavek, jmeno: String, ted: Long): Odpoved {
        val t = tabulky[jmeno] ?: return Odpoved(404, zprava("tabulka $jmeno neexistuje"))
        val uzivatel = prihlaseny(p, ted) ?: return neprihlasen()
        return when (p.metoda) {
            "GET" -> cti(t, uzivatel, p)
            "POST" -> if (t.zapis) vloz(t, uzivatel, p, ted) else Odpoved(403, zprava("do $jmeno se nepíše"))
            else -> Odpoved(405)
        }
    }

    private fun cti(t: Tabulka, uzivatel: String, p: Pozadavek): Odpoved {
        var radky = t.radky.filter { t.verejna || it.optString("vlastnik") == uzivatel }
        for ((k, v) in p.dotaz) {
            if (k in VYHRAZENE) continue
            if (k !in t.sloupce) return neznamy(k)
            if (!v.startsWith("eq.")) return Odpoved(400, zprava("filtr $k=$v"))
            radky = radky.filter { r -> r.opt(k)?.takeIf { it != JSONObject.NULL }?.toString() == v.removePrefix("eq.") }
        }
        p.parametr("order")?.let { order ->
            for (cast in order.split(',').reversed()) {
                val sloupec = cast.substringBefore('.')
                if (sloupec !in t.sloupce) return neznamy(sloupec)
                val sestupne = when (cast.substringAfter('.', "asc")) {
                    "asc" -> false
                    "desc" -> true
                    else -> return Odpoved(400, zprava("order $cast"))
                }
                // Stabilní řazení od posledního klíče k prvnímu dává pořadí podle všech.
                radky = radky.sortedWith { a, b -> porovnej(a.opt(sloupec), b.opt(sloupec), sloupec).let { if (sestupne) -it else it } }
            }
        }
        val od = p.parametr("offset")?.let { it.toIntOrNull()?.takeIf { n -> n >= 0 } ?: return Odpoved(400, zprava("offset")) } ?: 0
        val kolik = p.parametr("limit")?.let { it.toIntOrNull()?.takeIf { n -> n >= 0 } ?: return Odpoved(400, zprava("limit")) }
        radky = radky.drop(od).let { if (kolik != null) it.take(kolik) else it }
        val vyber = p.parametr("select")?.takeIf { it != "*" }?.split(',')?.map { it.trim() } ?: t.sloupce.toList()
        vyber.firstOrNull { it !in t.sloupce }?.let { return neznamy(it) }
        val pole = JSONArray()
        for (r in radky) pole.put(JSONObject().apply { for (s in vyber) put(s, r.opt(s) ?: JSONObject.NULL) })
        return Odpoved(200, pole.toString())
    }

    private fun vloz(t: Tabulka, uzivatel: String, p: Pozadavek, ted: Long): Odpoved {
        val radek = p.json() ?: return Odpoved(400, zprava("tělo není objekt JSON"))
        radek.keys().asSequence().firstOrNull { it !in t.sloupce }?.let { return neznamy(it) }
        radek.put("vlastnik", uzivatel)
        for (s in CASY) {
            if (s !in t.sloupce || radek.isNull(s)) continue
            val cas = runCatching { OffsetDateTime.parse(radek.getString(s)) }.getOrNull()
                ?: return Odpoved(400, zprava("$s není čas"))
            radek.put(s, iso(cas.toInstant().toEpochMilli()))
        }
        t.razitko?.let { radek.put(it, iso(ted)) }
        t.klic.firstOrNull { radek.isNull(it) }?.let { return Odpoved(400, zprava("$it nesmí chybět")) }
        val konflikt = p.parametr("on_conflict")?.split(',')?.map { it.trim() } ?: t.klic
        konflikt.firstOrNull { it !in t.sloupce }?.let { return neznamy(it) }
        val stavajici = if (konflikt.isEmpty()) null else t.radky.firstOrNull { r ->
            konflikt.all { r.opt(it)?.toString() == radek.opt(it)?.toString() }
        }
        when {
            stavajici == null -> t.radky += radek
            p.hlavicka("Prefer")?.contains("resolution=merge-duplicates") == true ->
                for (k in radek.keys()) stavajici.put(k, radek.get(k))
            else -> return Odpoved(409, zprava("řádek už je"))
        }
        return Odpoved(201)
    }

    /** Jako databáze: čas jako čas, čísla jako čísla, null za vším ostatním. */
    private fun porovnej(a: Any?, b: Any?, sloupec: String): Int {
        fun hodnota(v: Any?): Comparable<Any>? {
            @Suppress("UNCHECKED_CAST")
            return when {
                v == null || v == JSONObject.NULL -> null
                sloupec in CASY -> runCatching { OffsetDateTime.parse(v.toString()).toInstant() }.getOrNull()
                v is Number -> v.toDouble()
                v is Boolean -> v
                else -> v.toString()
            } as Comparable<Any>?
        }
        val x = hodnota(a)
        val y = hodnota(b)
        return when {
            x == null -> if (y == null) 0 else 1
            y == null -> -1
            x.javaClass != y.javaClass -> x.toString().compareTo(y.toString())
            else -> x.compareTo(y)
        }
    }

    // ------------------------------------------------------------------ funkce

    private fun funkce(p: Pozadavek, jmeno: String, ted: Long): Odpoved {
        val telo = p.json() ?: return Odpoved(400, zprava("tělo není objekt JSON"))
        val uzivatel = prihlaseny(p, ted)
        // Stav kamery smí číst kdokoli; přihlášení, je-li poslané, musí platit.
        if (uzivatel == null && (jmeno != "kamera_stav" || p.bearer() != null)) return neprihlasen()
        val kod = telo.optString("p_kod")
        val zapas = telo.optString("p_zapas")
        return when (jmeno) {
            "uloz_profil" -> {
                tabulky.getValue("profily").radky.first { it.optString("vlastnik") == uzivatel }
                    .put("jmeno", telo.optString("p_jmeno")).put("prijmeni", telo.optString("p_prijmeni"))
                Odpoved(204)
            }
            "kamera_zaloz" -> {
                var novy: String
                do novy = nahodny(8, KAMERA) while (novy in kamery)
                kamery[novy] = Kamera(uzivatel!!)
                Odpoved(200, JSONObject.quote(novy))
            }
            "kamera_zapis" -> {
                val k = kamery[kod]?.takeIf { it.vlastnik == uzivatel }
                k?.stav = telo.optString("p_stav")
                Odpoved(200, (k != null).toString())
            }
            "kamera_konec" -> {
                if (kamery[kod]?.vlastnik == uzivatel) kamery.remove(kod)
                Odpoved(204)
            }
            "kamera_stav" -> Odpoved(200, kamery[kod]?.stav?.let { JSONObject.quote(it) } ?: "null")
            "zverejni_zapas" -> {
                val zprava = telo.optJSONObject("p_zprava")
                if (zapas.isBlank() || zprava == null) return Odpoved(400, zprava("p_zapas, p_zprava"))
                val zverejnene = tabulky.getValue("zverejnene").radky
                val radek = zverejnene.firstOrNull { it.optString("vlastnik") == uzivatel && it.optString("zapas") == zapas }
                    ?: JSONObject().put("id", nahodny(12)).put("vlastnik", uzivatel).put("zapas", zapas)
                        .put("zalozeno", iso(ted)).also { zverejnene += it }
                radek.put("zprava", zprava)
                Odpoved(200, JSONObject.quote(radek.getString("id")))
            }
            "zrus_zverejneni" -> {
                tabulky.getValue("zverejnene").radky
                    .removeAll { it.optString("vlastnik") == uzivatel && it.optString("zapas") == zapas }
                Odpoved(204)
            }
            "smazat_ucet" -> {
                for (t in tabulky.values) t.radky.removeAll { it.optString("vlastnik") == uzivatel }
                kamery.values.removeAll { it.vlastnik == uzivatel }
                zapomenTokeny(uzivatel!!)
                uzivatele.remove(uzivatel)
                Odpoved(204)
            }
            else -> Odpoved(404, zprava("funkce $jmeno neexistuje"))
        }
    }

    private fun ulozKamery() = souborKamer?.writeText(
        JSONObject(kamery.mapValues { (_, k) -> JSONObject().put("vlastnik", k.vlastnik).put("stav", k.stav ?: "") }).toString())

    private fun propoj(p: Pozadavek, ted: Long): Odpoved {
        val uzivatel = prihlaseny(p, ted) ?: return neprihlasen()
        val email = ucetWebu(p.json()?.optString("klic"), ted) ?: return Odpoved(400, zprava("klic_neplati"))
        val propojeni = tabulky.getValue("propojeni").radky
        propojeni.removeAll { it.optString("vlastnik") == uzivatel }
        propojeni += JSONObject().put("vlastnik", uzivatel).put("email", email).put("propojeno", iso(ted))
        return Odpoved(204)
    }

    private fun spatnyGrant(co: String) =
        Odpoved(400, JSONObject().put("error", "invalid_grant").put("error_description", co).toString())

    private fun neprihlasen() = Odpoved(401, zprava("přihlášení neplatí"))

    private fun neznamy(sloupec: String) = Odpoved(400, zprava("sloupec $sloupec neexistuje"))

    private fun zprava(text: String) = JSONObject().put("message", text).toString()

    private companion object {
        /** Id token náhrady přihlášení Googlem. */
        val GOOGLE = Regex("^google:([^@\\s]+@[^@\\s]+)$")

        /** Znaky kódů kamery (prenos/Kamera) a profilu. */
        const val KAMERA = "ABCDEFGHJKMNPQRSTUVWXYZ23456789"

        /** Sloupce s časem. */
        val CASY = setOf("zalozen", "zmeneno", "upraven", "zalozeno", "propojeno")

        /** Parametry dotazu, které nejsou filtry. */
        val VYHRAZENE = setOf("select", "order", "limit", "offset", "on_conflict")
    }
}
