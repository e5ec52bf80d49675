/*
 * Tests the account, web and server clients against an in-process HTTP server on a loopback port.
 * Each test queues canned responses with odpovez. The server handler records every incoming
 * request in pozadavky and answers with the next queued response, so the queue order must match
 * the order of client calls. Assertions check the returned result types and inspect the recorded
 * request through posledni. One test points the clients at a port with no server, to check how
 * each client reports a failed connection.
 */
package cz.torbetec.score.sync

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Klienti proti malému serveru na 127.0.0.1, který odpovídá připravenými odpověďmi po řadě. */
@RunWith(RobolectricTestRunner::class)
class KlientiTest {

    data class Odpoved(val kod: Int, val telo: String = "", val hlavicky: Map<String, String> = emptyMap())
    /**
     * Only four header names are captured, and a missing header is stored as null, so tests can
     * assert that Authorization was not sent.
     */
    data class Pozadavek(val metoda: String, val cesta: String, val hlavicky: Map<String, String?>, val telo: String)

    /**
     * Concurrent collections are used because the handler runs on the server's dispatcher thread
     * while the test thread reads them.
     */
    private val pozadavky = CopyOnWriteArrayList<Pozadavek>()
    private val odpovedi = ConcurrentLinkedQueue<Odpoved>()
    /**
     * Port 0 lets the system pick a free port, and backlog 0 takes the default. JUnit builds a new
     * instance per test method, so each test gets its own started server and empty queues.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val h = listOf("Authorization", "apikey", "Content-Type", "Prefer").associateWith { ex.requestHeaders.getFirst(it) }
            // The request is recorded before a response is chosen, so even a call answered by the
            // fallback 500 shows up in pozadavky.
            pozadavky += Pozadavek(ex.requestMethod, ex.requestURI.toString(), h, ex.requestBody.readBytes().decodeToString())
            // An empty queue answers 500, so an unplanned extra call returns a server error
            // instead of blocking.
            val o = odpovedi.poll() ?: Odpoved(500)
            o.hlavicky.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
            val b = o.telo.toByteArray()
            // A length of -1 tells HttpServer there is no body; 0 would switch to chunked
            // encoding.
            ex.sendResponseHeaders(o.kod, if (b.isEmpty()) -1 else b.size.toLong())
            if (b.isNotEmpty()) ex.responseBody.write(b)
            ex.close()
        }
        start()
    }
    private val adresa = "http://127.0.0.1:${server.address.port}"

    private fun odpovez(vararg o: Odpoved) { odpovedi.addAll(o) }
    private fun ok(telo: String) = Odpoved(200, telo)
    /**
     * This throws if no request has been recorded yet.
     */
    private fun posledni() = pozadavky.last()

    @After
    fun zastav() = server.stop(0)

    @Test
    fun klientUctuPrihlaseni() = runBlocking {
        val k = KlientUctu()
        odpovez(
            ok("""{"token":"t1","obnova":"o1","platnost_s":30,"jmeno":"Jan","profil":"p1"}"""),
            Odpoved(429, hlavicky = mapOf("Retry-After" to "120")), Odpoved(429),
            Odpoved(401, """{"chyba":"klic_neplati"}"""), Odpoved(401, "{}"), ok("{}"), Odpoved(500),
        )
        // The time is taken before the call, so platiDo minus ted stays within the window even if
        // the call takes a few seconds.
        val ted = System.currentTimeMillis()
        // The email has surrounding spaces; the body checked below expects it trimmed.
        val p = (k.prihlas(adresa, " jan@x.cz ", "heslo") as KlientUctu.Vysledek.Ok).prihlaseni
        assertEquals(listOf("t1", "o1", "Jan", "p1"), listOf(p.token, p.obnova, p.jmeno, p.profil))
        // Platnost se zvedne nejméně na minutu; obnova bez údaje platí 30 dní.
        assertTrue(p.platiDo - ted in 60_000L..70_000L)
        // 30 days is 30 × 86 400 000 = 2 592 000 000 ms; the upper bound allows 10 s for the call.
        assertTrue(p.obnovaPlatiDo - ted in 2_592_000_000L..2_592_010_000L)
        // The recorded headers are copied into the expected value, so this equality checks only
        // method, path and body.
        assertEquals(Pozadavek("POST", "/api/v1/prihlaseni", posledni().hlavicky, """{"email":"jan@x.cz","heslo":"heslo"}"""), posledni())
        assertEquals("application/json", posledni().hlavicky["Content-Type"])
        // The first 429 carries Retry-After 120, and the result keeps those 120 seconds.
        assertEquals(KlientUctu.Vysledek.PrilisMnohoPokusu(120), k.obnov(adresa, "o1"))
        assertEquals(Pozadavek("POST", "/api/v1/obnova", posledni().hlavicky, """{"obnova":"o1"}"""), posledni())
        // A 429 without Retry-After is expected to give the 900-second fallback.
        assertEquals(KlientUctu.Vysledek.PrilisMnohoPokusu(900), k.obnov(adresa, "o1"))
        // A 401 whose body has chyba klic_neplati maps to KlicNeplati. The 401 with "{}" on the
        // next line maps to SpatneUdaje instead.
        assertEquals(KlientUctu.Vysledek.KlicNeplati, k.obnov(adresa, "o1"))
        assertEquals(KlientUctu.Vysledek.SpatneUdaje, k.prihlas(adresa, "a", "b"))
        // A 200 whose body has no token is reported as an unreadable response, not as success.
        assertEquals(KlientUctu.Vysledek.Nepovedlo("odpověď"), k.prihlas(adresa, "a", "b"))
        assertEquals(KlientUctu.Vysledek.Nepovedlo("kód 500"), k.prihlas(adresa, "a", "b"))
    }

    @Test
    fun klientUctuZapasy() = runBlocking {
        val k = KlientUctu()
        odpovez(
            ok(
                """{"zapasy":[{"id":"z1","dohrano":"2024-05-01T10:00:00+02:00","tymy":[{"hraci":["Adam","Alena"]},{"hraci":["Bara",""]}],""" +
                    """"skore":"6:4","bez_jmen":true},{"id":""},{"id":"z2","dohrano":"vcera","nedohrano":true}]}""",
            ),
            ok("""{"zapasy":[{"id":""}]}"""), ok("{}"), Odpoved(401),
        )
        // 10:00 at +02:00 is 08:00 UTC on 2024-05-01, which is 1 714 550 400 000 ms. The item with
        // an empty id is dropped, and the empty player name is left out of the "/" join. The
        // unparseable "vcera" and the missing teams give 0 and empty strings.
        assertEquals(
            KlientUctu.Historie.Ok(listOf(
                KlientUctu.DohranyZapas("z1", 1_714_550_400_000L, "Adam / Alena", "Bara", "6:4", bezJmen = true, nedohrano = false),
                KlientUctu.DohranyZapas("z2", 0L, "", "", "", bezJmen = false, nedohrano = true),
            )),
            k.dohraneZapasy(adresa, "tok"),
        )
        assertEquals("GET /api/v1/moje-zapasy?stav=dohrane Bearer tok", posledni().let { "${it.metoda} ${it.cesta} ${it.hlavicky["Authorization"]}" })
        // A list whose only item is unusable is an error, not an empty history.
        assertEquals(KlientUctu.Historie.Nepovedlo("nerozumím položkám"), k.dohraneZapasy(adresa, "tok"))
        assertEquals(KlientUctu.Historie.Nepovedlo("chybí zapasy"), k.dohraneZapasy(adresa, "tok"))
        assertEquals(KlientUctu.Historie.KlicNeplati, k.dohraneZapasy(adresa, "tok"))

        // The server clock is set 1 000 000 ms ahead. The expected odchylka of 990 000 to 1 000
        // 000 allows up to 10 s for the request.
        val tedServeru = System.currentTimeMillis() + 1_000_000
        odpovez(
            ok(
                """{"ted_ms":$tedServeru,"zapasy":[{"id":"m1","turnaj":"T","klub":"K","kurt":"3","kolo":2,""" +
                    """"tymy":[{"hraci":["Adam"]},{"hraci":["Bara","Bohouš"]}],"pravidla":{"shoda":"vyhoda","viteznych_setu":1,""" +
                    """"rozhodujici_set":"super_tie_break","format":"americano"},"sdileni":"live","na_cas_min":20,"podani_po":"2","zacatek_ms":5.7},7]}""",
            ),
            ok("není json"),
        )
        // The expectation shows the rules object flattened into fields. The string podani_po "2"
        // gives null, the fractional zacatek_ms 5.7 is truncated to 5, and the bare number 7 in
        // the list is skipped.
        val m = k.mojeZapasy(adresa, "tok") as KlientUctu.Zapasy.Ok
        assertEquals(
            listOf(KlientUctu.TurnajovyZapas(
                "m1", "T", "K", "3", 2, listOf("Adam"), listOf("Bara", "Bohouš"), "vyhoda", 1, "super_tie_break", "americano", "live",
                naCasMin = 20, podaniPo = null, zacatekMs = 5,
            )),
            m.zapasy,
        )
        assertTrue(m.odchylka!! in 990_000L..1_000_000L)
        assertEquals("/api/v1/moje-zapasy", posledni().cesta)
        // Tělo, které se nedá přečíst, je chyba, ne prázdný seznam.
        assertEquals(KlientUctu.Zapasy.Nepovedlo("odpověď"), k.mojeZapasy(adresa, "tok"))
    }

    @Test
    fun klientWebu() = runBlocking {
        val k = KlientWebu()
        // Both 201 responses with id and klic are accepted, and a missing s_hracem means false.
        // The 200 response and the 201 lacking klic both yield null.
        odpovez(Odpoved(201, """{"id":"w1","klic":"k1","s_hracem":true}"""), Odpoved(201, """{"id":"w2","klic":"k2"}"""), ok("""{"id":"w","klic":"k"}"""), Odpoved(201, """{"id":"w3"}"""))
        assertEquals(KlientWebu.Zalozeno("w1", "k1", true), k.zaloz(adresa, "tok"))
        assertEquals(Pozadavek("POST", "/api/v1/zapasy", posledni().hlavicky, ""), posledni())
        assertEquals("Bearer tok", posledni().hlavicky["Authorization"])
        // A blank token leaves out the Authorization header entirely.
        assertEquals(KlientWebu.Zalozeno("w2", "k2", false), k.zaloz(adresa, " "))
        assertNull(posledni().hlavicky["Authorization"])
        assertNull(k.zaloz(adresa))
        assertNull(k.zaloz(adresa))

        // These cover each branch of posli's results. A 200 with stav zastaraly is stale, and an
        // empty 200 means saved. A 413 is given up with its code and body, while 429 and 503 are
        // worth retrying.
        odpovez(ok("""{"stav":"zastaraly"}"""), Odpoved(200), Odpoved(413, "moc velké"), Odpoved(429), Odpoved(503))
        assertEquals(KlientWebu.Vysledek.Zastaraly, k.posli(adresa, "w1", "k1", """{"poradi":2}"""))
        assertEquals(Pozadavek("PUT", "/api/v1/zapasy/w1", posledni().hlavicky, """{"poradi":2}"""), posledni())
        assertEquals("Bearer k1", posledni().hlavicky["Authorization"])
        assertEquals(KlientWebu.Vysledek.Ulozeno, k.posli(adresa, "w1", "k1", "{}"))
        assertEquals(KlientWebu.Vysledek.Vzdat("413 moc velké"), k.posli(adresa, "w1", "k1", "{}"))
        assertEquals(KlientWebu.Vysledek.Zkusit("moc požadavků"), k.posli(adresa, "w1", "k1", "{}"))
        assertEquals(KlientWebu.Vysledek.Zkusit("server 503"), k.posli(adresa, "w1", "k1", "{}"))

        odpovez(Odpoved(204), Odpoved(404), Odpoved(500))
        // smaz treats both 204 and 404 as done; only the 500 gives false.
        assertEquals(listOf(true, true, false), List(3) { k.smaz(adresa, "w1", "k1") })
        assertEquals(Pozadavek("DELETE", "/api/v1/zapasy/w1", posledni().hlavicky, ""), posledni())
    }

    @Test
    fun bezSiteHlasiKlientiNeuspech() = runBlocking {
        // The socket takes a free port and closes at once, leaving a port where the connection
        // attempt is expected to fail.
        val nikdo = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }
        assertTrue(KlientUctu().prihlas(nikdo, "a", "b") is KlientUctu.Vysledek.Nepovedlo)
        assertTrue(KlientUctu().dohraneZapasy(nikdo, "t") is KlientUctu.Historie.Nepovedlo)
        assertTrue(KlientUctu().mojeZapasy(nikdo, "t") is KlientUctu.Zapasy.Nepovedlo)
        assertNull(KlientWebu().zaloz(nikdo))
        // A failed connection on posli is reported as retryable, unlike the 413 case above.
        assertTrue(KlientWebu().posli(nikdo, "w", "k", "{}") is KlientWebu.Vysledek.Zkusit)
        assertEquals(false, KlientWebu().smaz(nikdo, "w", "k"))
        assertTrue(KlientServeru(nikdo, "v").partneri("a") is KlientServeru.Vysledek.Nepovedlo)
    }

    @Test
    fun klientServeruPrihlaseniAZapasy() = runBlocking {
        // The base URL ends with a slash, yet the recorded paths below have no doubled slash.
        val k = KlientServeru("$adresa/", "verejny")
        odpovez(
            ok("""{"access_token":"a1","refresh_token":"r1","expires_in":60,"user":{"id":"u1","email":"e@x.cz","user_metadata":{"full_name":" ","name":"Jan"}}}"""),
            Odpoved(400), ok("""{"access_token":"","refresh_token":"r","user":{"id":"u"}}"""),
        )
        val ted = System.currentTimeMillis()
        val r = (k.prihlasGooglem("idt", "n1") as KlientServeru.Vysledek.Ok).hodnota
        // platiDo is copied from the result so the equality ignores it; the next line bounds it
        // against expires_in 60. The blank full_name gives way to name "Jan".
        assertEquals(KlientServeru.Relace("a1", "r1", r.platiDo, "u1", "e@x.cz", "Jan"), r)
        assertTrue(r.platiDo - ted in 60_000L..70_000L)
        assertEquals(Pozadavek("POST", "/auth/v1/token?grant_type=id_token", posledni().hlavicky, """{"provider":"google","id_token":"idt","nonce":"n1"}"""), posledni())
        assertEquals(mapOf("Authorization" to null, "apikey" to "verejny"), posledni().hlavicky.filterKeys { it != "Content-Type" && it != "Prefer" })
        // A 400 on token refresh maps to Neprihlasen, and an empty access_token on the following
        // call maps to an unreadable response.
        assertEquals(KlientServeru.Vysledek.Neprihlasen, k.obnov("r1"))
        assertEquals("/auth/v1/token?grant_type=refresh_token", posledni().cesta)
        assertEquals(KlientServeru.Vysledek.Nepovedlo("odpověď"), k.obnov("r1"))

        odpovez(
            ok("""[{"id":"z1","zalozen":"2024-05-01T08:00:00Z","dohrano":true,"zaznam":"v1"},{"id":"z2","zalozen":"2024-05-01T08:00:00Z","zaznam":"v1"}]"""),
            ok("""[{"id":"z3","zalozen":"včera","zaznam":"v1"},{"id":"z4","zalozen":"2024-05-01T08:00:00Z"}]"""),
            Odpoved(401), ok("{}"),
        )
        val z = KlientServeru.ZapasNaServeru("z1", 1_714_550_400_000L, true, "v1")
        // Two requests are made, at offsets 0 and 2. Only the first page's items appear; z3, with
        // an unparseable date, and z4, without zaznam, are absent. The next two queued responses
        // are therefore left for k.zapasy.
        assertEquals(KlientServeru.Vysledek.Ok(listOf(z, z.copy(id = "z2", dohrano = false))), k.vsechnyZapasy("a1", stranka = 2))
        assertEquals(
            listOf(0, 2).map { "/rest/v1/zapasy?select=id,zalozen,dohrano,zaznam&order=zalozen.desc,id.desc&limit=2&offset=$it" },
            pozadavky.takeLast(2).map { it.cesta },
        )
        assertEquals("GET Bearer a1", posledni().let { "${it.metoda} ${it.hlavicky["Authorization"]}" })
        assertEquals(KlientServeru.Vysledek.Neprihlasen, k.zapasy("a1"))
        assertEquals(KlientServeru.Vysledek.Nepovedlo("odpověď"), k.zapasy("a1"))

        odpovez(Odpoved(201))
        // The zalozen value 0 is expected as the epoch instant in ISO form, and pro_partnery as an
        // explicit null.
        assertEquals(KlientServeru.Vysledek.Ok(Unit), k.ulozZapas("a1", "z1", 0, true, "v1", mapOf("skore" to "6:4")))
        assertEquals(
            Pozadavek("POST", "/rest/v1/zapasy?on_conflict=vlastnik,id", posledni().hlavicky,
                """{"id":"z1","zalozen":"1970-01-01T00:00:00Z","dohrano":true,"zaznam":"v1","souhrn":{"skore":"6:4"},"pro_partnery":null}"""),
            posledni(),
        )
        // This Prefer value asks the server to merge a duplicate (vlastnik, id) row instead of
        // failing.
        assertEquals("resolution=merge-duplicates,return=minimal", posledni().hlavicky["Prefer"])
    }

    @Test
    fun klientServeruKameraProfilAData() = runBlocking {
        val k = KlientServeru(adresa, "verejny")
        // The bare number 42 is rejected for kameraZaloz. The trailing newline after true is
        // tolerated. kameraStav reads "null" as Ok(null) without sending Authorization, and
        // reports its 401 as a status-code failure rather than Neprihlasen.
        odpovez(ok("\"ABCD2345\""), ok("42"), ok("true\n"), ok("null"), Odpoved(401))
        assertEquals(KlientServeru.Vysledek.Ok("ABCD2345"), k.kameraZaloz("a1"))
        assertEquals(KlientServeru.Vysledek.Nepovedlo("odpověď"), k.kameraZaloz("a1"))
        assertEquals(KlientServeru.Vysledek.Ok(true), k.kameraZapis("a1", "ABCD2345", "s|1"))
        assertEquals(Pozadavek("POST", "/rest/v1/rpc/kamera_zapis", posledni().hlavicky, """{"p_kod":"ABCD2345","p_stav":"s|1"}"""), posledni())
        assertEquals(KlientServeru.Vysledek.Ok(null), k.kameraStav("ABCD2345"))
        assertNull(posledni().hlavicky["Authorization"])
        assertEquals(KlientServeru.Vysledek.Nepovedlo("kód 401"), k.kameraStav("ABCD2345"))

        odpovez(
            ok("[]"), ok("""[{"jmeno":"Jan"}]"""),
            ok("""[{"id":"klub_a","nazev":"","zeme":"CZ"},{"id":"padel_cesko"},{"id":"Spatne Id"},3]"""),
        )
        // An empty profile array is a failure. Missing name fields on the next call become empty
        // strings.
        assertEquals(KlientServeru.Vysledek.Nepovedlo("odpověď"), k.profil("a1"))
        assertEquals(KlientServeru.Vysledek.Ok(KlientServeru.Profil("Jan", "", "")), k.profil("a1"))
        // Only klub_a is kept, and its empty nazev is replaced by the id.
        assertEquals(KlientServeru.Vysledek.Ok(listOf(KlientServeru.Partner("klub_a", "klub_a", "CZ", ""))), k.partneri("a1"))

        // mojeData makes six requests and stores them under keys in that order, so the sixth
        // response (t = 5) lands in zverejnene. The second call uses "[]" and then the 401, which
        // gives Neprihlasen.
        odpovez(*Array(6) { ok("""[{"t":$it}]""") }, ok("[]"), Odpoved(401))
        val data = (k.mojeData("a1") as KlientServeru.Vysledek.Ok).hodnota
        assertEquals(listOf("profil", "zapasy", "souhlasy", "propojeni", "okenka", "zverejnene"), data.keys().asSequence().toList())
        assertEquals(5, data.getJSONArray("zverejnene").getJSONObject(0).getInt("t"))
        assertEquals(KlientServeru.Vysledek.Neprihlasen, k.mojeData("a1"))

        // An unparseable message is rejected before any request, so the request count stays the
        // same.
        val pred = pozadavky.size
        assertEquals(KlientServeru.Vysledek.Nepovedlo("zpráva"), k.zverejniZapas("a1", "z1", "není json"))
        assertEquals(pred, pozadavky.size)
        odpovez(ok("\"pub1\""), ok("""[{"id":"pub1"}]"""), ok("[]"))
        assertEquals(KlientServeru.Vysledek.Ok("pub1"), k.zverejniZapas("a1", "z1", """{"a":1}"""))
        assertEquals("""{"p_zapas":"z1","p_zprava":{"a":1}}""", JSONObject(posledni().telo).toString())
        assertEquals(KlientServeru.Vysledek.Ok("pub1"), k.zverejnenyZapas("a1", "z 1"))
        // The space in the match id is encoded as + in the query.
        assertEquals("/rest/v1/zverejnene?select=id&zapas=eq.z+1", posledni().cesta)
        // The empty array that answers this call gives Ok(null): the match has not been published.
        assertEquals(KlientServeru.Vysledek.Ok(null), k.zverejnenyZapas("a1", "z1"))
    }
}
