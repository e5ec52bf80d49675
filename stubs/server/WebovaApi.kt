/*
 * Part of the local replacement server (NahradniServer.kt): stands in for the web API at
 * `{adresaWebu}/api/v1` that KlientUctu (the player account: sign-in, refresh, finished and
 * tournament matches) and KlientWebu (the live web copy of a match) call.
 * - POST /api/v1/prihlaseni {email, heslo} → 200 {token, obnova, platnost_s, obnova_platnost_s,
 *   jmeno, profil}; a wrong e-mail or password → 401; more than POKUSU wrong tries for one e-mail
 *   within OKNO_MS → 429 with Retry-After (seconds).
 * - POST /api/v1/obnova {obnova} → the same answer with a new token and a new key (the old key is
 *   spent); an unknown, spent or expired key → 401 `klic_neplati`; more than POKUSU refreshes of
 *   one account within OKNO_MS → 429 with Retry-After.
 * - GET /api/v1/moje-zapasy (Bearer token) → {ted_ms, zapasy}: the account's tournament matches
 *   from the data file, less those a finished web copy names as turnajovy_zapas_id;
 *   ?stav=dohrane → {zapasy}: the finished web copies (ukonceno) the account created, newest first.
 *   A missing, unknown or expired token → 401 `klic_neplati`.
 * - POST /api/v1/zapasy (Bearer token optional) → 201 {id, klic, s_hracem}; s_hracem = the copy
 *   belongs to the signed-in account.
 * - PUT /api/v1/zapasy/<id> (Bearer klic) with the Zprava body → 200 {stav: ulozeno}, or
 *   {stav: zastaraly} when its poradi is not newer than the stored one; DELETE → 204.
 *   An unknown id → 404, no klic → 401, another klic → 403, a body that is no object with a
 *   numeric poradi → 400.
 */
package cz.torbetec.score.stubs

import org.json.JSONArray
import org.json.JSONObject

/** Webové API: účty hráčů, jejich zápasy a webové kopie zápasů. */
internal class WebovaApi(data: JSONObject, private val spusten: Long) {

    private class Ucet(val email: String, val heslo: String, val jmeno: String, val profil: String)

    /** Token nebo obnovovací klíč: čí je a do kdy platí. */
    private class Klic(val email: String, val platiDo: Long)

    /** Webová kopie zápasu; [email] je účet, který ji založil (null = bez účtu). */
    private class Kopie(val id: String, val klic: String, val email: String?) {
        var telo: JSONObject? = null
        var poradi = Long.MIN_VALUE
        var ulozeno = 0L
        val ukonceno get() = telo?.optBoolean("ukonceno") == true
    }

    private val platnostS = data.optLong("platnost_s", 3600L)
    private val obnovaPlatnostS = data.optLong("obnova_platnost_s", 30 * 24 * 3600L)
    private val ucty = pole(data, "ucty").associate { u ->
        val email = u.getString("email").trim().lowercase()
        email to Ucet(email, u.getString("heslo"), u.optString("jmeno", ""), u.optString("profil", ""))
    }
    private val turnajove = pole(data, "turnajove_zapasy")
    private val tokeny = HashMap<String, Klic>()
    private val obnovy = HashMap<String, Klic>()
    private val pokusy = HashMap<String, ArrayDeque<Long>>()
    private val kopie = LinkedHashMap<String, Kopie>()

    fun vyrid(p: Pozadavek): Odpoved {
        val ted = System.currentTimeMillis()
        val cesta = p.cesta.removePrefix("/api/v1/")
        return when {
            cesta == "prihlaseni" && p.metoda == "POST" -> prihlaseni(p, ted)
            cesta == "obnova" && p.metoda == "POST" -> obnova(p, ted)
            cesta == "moje-zapasy" && p.metoda == "GET" -> mojeZapasy(p, ted)
            cesta == "zapasy" && p.metoda == "POST" -> zaloz(p, ted)
            cesta.startsWith("zapasy/") && p.metoda == "PUT" -> uloz(p, cesta.removePrefix("zapasy/"), ted)
            cesta.startsWith("zapasy/") && p.metoda == "DELETE" -> smaz(p, cesta.removePrefix("zapasy/"))
            else -> Odpoved(404, chyba("nenalezeno"))
        }
    }

    /** E-mail účtu, jehož platný token je [token], jinak null (i pro hostovaný backend). */
    fun ucetZTokenu(token: String?, ted: Long = System.currentTimeMillis()): String? =
        tokeny[token ?: return null]?.takeIf { it.platiDo > ted }?.email

    private fun prihlaseni(p: Pozadavek, ted: Long): Odpoved {
        val telo = p.json() ?: return Odpoved(400, chyba("telo"))
        val email = telo.optString("email").trim().lowercase()
        cekat("prihlaseni:$email", ted)?.let { return prilisCasto(it) }
        val ucet = ucty[email]?.takeIf { it.heslo == telo.optString("heslo") }
        if (ucet == null) {
            zapocti("prihlaseni:$email", ted)
            return Odpoved(401, chyba("spatne_udaje"))
        }
        return prihlasen(ucet, ted)
    }

    private fun obnova(p: Pozadavek, ted: Long): Odpoved {
        val klic = p.json()?.optString("obnova").orEmpty()
        val platny = obnovy[klic]?.takeIf { it.platiDo > ted } ?: return neplati()
        cekat("obnova:${platny.email}", ted)?.let { return prilisCasto(it) }
        zapocti("obnova:${platny.email}", ted)
        obnovy.remove(klic)
        return prihlasen(ucty.getValue(platny.email), ted)
    }

    private fun prihlasen(u: Ucet, ted: Long): Odpoved {
        val token = nahodny(32)
        val obnova = nahodny(32)
        tokeny[token] = Klic(u.email, ted + platnostS * 1000)
        obnovy[obnova] = Klic(u.email, ted + obnovaPlatnostS * 1000)
        return Odpoved(
            200,
            JSONObject().put("token", token).put("obnova", obnova).put("platnost_s", platnostS)
                .put("obnova_platnost_s", obnovaPlatnostS).put("jmeno", u.jmeno).put("profil", u.profil)
                .toString(),
        )
    }

    /** Sekund, za které se smí zkusit znovu, nebo null, když se smí hned. */
    private fun cekat(kdo: String, ted: Long): Long? {
        val casy = pokusy[kdo] ?: return null
        while (casy.isNotEmpty() && casy.first() <= ted - OKNO_MS) casy.removeFirst()
        return if (casy.size < POKUSU) null else (casy.first() + OKNO_MS - ted + 999) / 1000
    }

    private fun zapocti(kdo: String, ted: Long) {
        pokusy.getOrPut(kdo) { ArrayDeque() }.addLast(ted)
    }

    private fun prilisCasto(sekund: Long) =
        Odpoved(429, chyba("prilis_casto"), listOf("Retry-After" to sekund.toString()))

    private fun mojeZapasy(p: Pozadavek, ted: Long): Odpoved {
        val email = ucetZTokenu(p.bearer(), ted) ?: return neplati()
        return when (p.parametr("stav")) {
            null -> {
                val odehrane = kopie.values.filter { it.ukonceno }
                    .mapNotNull { it.telo?.optString("turnajovy_zapas_id")?.ifBlank { null } }.toSet()
                val zapasy = turnajove.filter { z ->
                    val vidi = z.optJSONArray("ucty") ?: JSONArray()
                    (0 until vidi.length()).any { vidi.optString(it).trim().lowercase() == email } &&
                        z.optString("id") !in odehrane
                }.map { z ->
                    JSONObject(z.toString()).apply {
                        remove("ucty")
                        remove("zacatek_za_min")
                        if (z.has("zacatek_za_min")) put("zacatek_ms", spusten + z.getLong("zacatek_za_min") * 60_000)
                    }
                }
                Odpoved(200, JSONObject().put("ted_ms", ted).put("zapasy", JSONArray(zapasy)).toString())
            }
            "dohrane" -> {
                val zapasy = kopie.values.filter { it.email == email && it.ukonceno }
                    .sortedByDescending { it.ulozeno }
                    .map { dohrany(it) }
                Odpoved(200, JSONObject().put("zapasy", JSONArray(zapasy)).toString())
            }
            else -> Odpoved(400, chyba("stav"))
        }
    }

    /** Řádek historie z posledního těla kopie. */
    private fun dohrany(k: Kopie): JSONObject {
        val telo = k.telo!!
        val tymy = telo.optJSONArray("tymy") ?: JSONArray()
        val stav = telo.optJSONObject("stav") ?: JSONObject()
        val hraci = (0..1).map { tymy.optJSONObject(it)?.optJSONArray("hraci") }
        return JSONObject()
            .put("id", k.id)
            .put("dohrano", iso(k.ulozeno))
            .put("tymy", JSONArray(hraci.map { h -> JSONObject().apply { if (h != null) put("hraci", h) } }))
            .put("skore", skore(telo, stav))
            .put("bez_jmen", hraci.all { it == null })
            .put("nedohrano", stav.optString("faze") != "konec")
    }

    /** Dohrané sety „6:4 3:6“, bez nich gemy (v Americanu body). */
    private fun skore(telo: JSONObject, stav: JSONObject): String {
        val sety = stav.optJSONArray("sety") ?: JSONArray()
        val dvojice = { a: JSONArray? -> "${a?.opt(0) ?: 0}:${a?.opt(1) ?: 0}" }
        if (sety.length() > 0) return (0 until sety.length()).joinToString(" ") { dvojice(sety.optJSONArray(it)) }
        val americano = telo.optJSONObject("pravidla")?.optString("format") == "americano"
        return dvojice(stav.optJSONArray(if (americano) "body" else "gemy"))
    }

    private fun zaloz(p: Pozadavek, ted: Long): Odpoved {
        // Neplatný token nezaloží nic navíc: kopie jen nebude patřit účtu.
        val email = ucetZTokenu(p.bearer(), ted)
        var id: String
        do id = nahodny(10) while (id in kopie)
        val k = Kopie(id, nahodny(32), email)
        kopie[id] = k
        return Odpoved(
            201,
            JSONObject().put("id", k.id).put("klic", k.klic).put("s_hracem", email != null).toString(),
        )
    }

    private fun uloz(p: Pozadavek, id: String, ted: Long): Odpoved {
        val k = kopie[id] ?: return Odpoved(404, chyba("nenalezeno"))
        opravneni(p, k)?.let { return it }
        val telo = p.json() ?: return Odpoved(400, chyba("telo"))
        val poradi = (telo.opt("poradi") as? Number)?.toLong() ?: return Odpoved(400, chyba("poradi"))
        if (poradi <= k.poradi) return Odpoved(200, JSONObject().put("stav", "zastaraly").toString())
        k.telo = telo
        k.poradi = poradi
        k.ulozeno = ted
        return Odpoved(200, JSONObject().put("stav", "ulozeno").toString())
    }

    private fun smaz(p: Pozadavek, id: String): Odpoved {
        val k = kopie[id] ?: return Odpoved(404, chyba("nenalezeno"))
        opravneni(p, k)?.let { return it }
        kopie.remove(id)
        return Odpoved(204)
    }

    /** Odmítnutí, když požadavek nenese klíč kopie [k], jinak null. */
    private fun opravneni(p: Pozadavek, k: Kopie): Odpoved? = when (p.bearer()) {
        null -> Odpoved(401, chyba("bez_klice"))
        k.klic -> null
        else -> Odpoved(403, chyba("cizi_klic"))
    }

    private fun neplati() = Odpoved(401, chyba("klic_neplati"))

    private fun chyba(co: String) = JSONObject().put("chyba", co).toString()

    private companion object {
        /** Nejvýš tolik pokusů (chybných přihlášení, obnov jednoho účtu) za [OKNO_MS]. */
        const val POKUSU = 5
        const val OKNO_MS = 60_000L

        fun pole(data: JSONObject, klic: String): List<JSONObject> {
            val a = data.optJSONArray(klic) ?: return emptyList()
            return (0 until a.length()).map { a.getJSONObject(it) }
        }
    }
}
