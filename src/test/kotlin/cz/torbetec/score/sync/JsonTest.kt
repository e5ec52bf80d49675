/*
 * Builds the JSON documents the sync package sends or exports and compares them key by key. Zprava
 * is the full match message for the web, Okenko a compact scoreboard, ProPartnery the
 * consent-filtered data for partners, and ExportDat the user's data export. Matches come from novy
 * and hraj, and record times are spaced one second apart starting at 1_000_000 ms. klice and pole
 * flatten JSON objects and arrays for comparison.
 */
package cz.torbetec.score.sync

import cz.torbetec.score.core.Hodnoty
import cz.torbetec.score.core.Podani
import cz.torbetec.score.core.Pravidla
import cz.torbetec.score.core.PrubehTepu.Vzorek
import cz.torbetec.score.core.Shoda
import cz.torbetec.score.core.Souhlasy
import cz.torbetec.score.core.TYMY
import cz.torbetec.score.core.TymId.A
import cz.torbetec.score.core.Ucastnik
import cz.torbetec.score.core.Ulozeni
import cz.torbetec.score.core.hraj
import cz.torbetec.score.core.novy
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class JsonTest {

    /**
     * Gives the key set of an object, so a test can assert which fields are present regardless of
     * order.
     */
    private fun klice(o: JSONObject) = o.keys().asSequence().toSet()
    /**
     * Gives the array elements as strings, so numbers and strings compare as one list.
     */
    private fun pole(a: JSONArray) = (0 until a.length()).map { a.get(it).toString() }

    @Test
    fun zpravaProWeb() {
        val p = Pravidla(shoda = Shoda.VYHODA)
        // Set 6:0, gem v druhém setu a rozehraný gem s výhodou A při podání B.
        val z = novy(p).hraj("A".repeat(28) + "AAABBBA")
        val vychozi = Ulozeni.Vychozi(p, TYMY, Podani(A, 0), turnajovyZapas = "t-9")
        // 35 record entries at 1000 ms steps span 34 s, the celkem_s expected below.
        val casy = z.zaznam.indices.map { 1_000_000L + it * 1000L }
        val jmena = TYMY.a.hraci to TYMY.b.hraci
        fun sestav(j: Pair<List<String>, List<String>>?) =
            JSONObject(Zprava.sestav(z, vychozi, casy, emptySet(), mapOf(0 to "eso"), PravidlaProWeb.z(p), 3, false, true, j))
        val o = sestav(jmena)
        assertEquals(1, o.getInt("verze"))
        assertEquals(3, o.getInt("poradi"))
        assertEquals("t-9", o.getString("turnajovy_zapas_id"))
        assertEquals(
            """{"shoda":"vyhoda","viteznych_setu":2,"rozhodujici_set":"normalni","format":"klasicky"}""",
            o.getJSONObject("pravidla").toString(),
        )
        assertEquals("""{"barva":"modra","hraci":["Adam","Alena"]}""", o.getJSONArray("tymy").getJSONObject(0).toString())
        assertEquals(
            """{"sety":[[6,0]],"gemy":[1,0],"body":["AD","40"],"podava":{"tym":1,"hrac":1},"faze":"gem"}""",
            o.getJSONObject("stav").toString(),
        )
        // There is one value per point, 0 for A and 1 for B: 31 A points, then BBB, then A.
        assertEquals(List(31) { "0" } + listOf("1", "1", "1", "0"), pole(o.getJSONArray("prubeh")))

        val gemy = o.getJSONArray("gemy_prubeh")
        // Eight entries: six games of set 1, the finished first game of set 2 and the game in
        // progress.
        assertEquals(8, gemy.length())
        // trvani_s is 3 because the first game spans entries 0 to 3, three one-second steps.
        assertEquals(
            """{"set":1,"gem":1,"podava":0,"podava_hrac":0,"body":["15:0","30:0","40:0"],"znacky":["","",""],"vitez":0,"skore":"1-0","trvani_s":3}""",
            gemy.getJSONObject(0).toString(),
        )
        assertEquals(listOf("", "", "BB SB"), pole(gemy.getJSONObject(5).getJSONArray("znacky")))
        assertEquals("6-0", gemy.getJSONObject(5).getString("skore"))
        val rozehrany = gemy.getJSONObject(7)
        // The game in progress has no vitez or skore keys.
        assertEquals(setOf("set", "gem", "podava", "podava_hrac", "body", "znacky", "trvani_s"), klice(rozehrany))
        assertEquals(listOf("15:0", "30:0", "40:0", "40:15", "40:30", "40:40", "AD1:40"), pole(rozehrany.getJSONArray("body")))
        assertEquals(listOf("", "", "BB", "BB", "BB", "", "BB"), pole(rozehrany.getJSONArray("znacky")))
        // Set 1 ends at entry 23, giving 23 s. The remaining 34 − 23 = 11 s belong to set 2.
        assertEquals("""{"celkem_s":34,"sety_s":[23,11]}""", o.getJSONObject("casy").toString())
        // The single ace matches the eso mark on entry 0.
        assertEquals(
            """{"hrac":"Adam","esa":1,"dvojchyby":0,"prvni_podani":{"celkem":8,"vyhrane":8},"druhe_podani":{"celkem":0,"vyhrane":0}}""",
            o.getJSONArray("statistiky").getJSONObject(0).toString(),
        )
        // Bez jmen nejsou hráči ani statistiky; jména v jiném pořadí statistiky nepustí.
        val bez = sestav(null)
        assertFalse(bez.has("statistiky"))
        assertEquals("""{"barva":"cervena"}""", bez.getJSONArray("tymy").getJSONObject(1).toString())
        assertFalse(sestav(TYMY.a.hraci.reversed() to TYMY.b.hraci).has("statistiky"))
    }

    @Test
    fun okenko() {
        // After A's first game, the second game returns to 40:40 twice after an advantage.
        val z = novy().hraj("AAAA" + "AAABBBABAB")
        val o = JSONObject(Okenko.sestav(z, 1234L, listOf("X".repeat(50)) to listOf("Bara")))
        // The 50-character name is cut to 40. Okenko writes colours and format as upper-case enum
        // names, unlike the lower-case values in Zprava.
        assertEquals(
            """{"verze":1,"zalozen":1234,"tymy":[{"barva":"MODRA","hraci":["${"X".repeat(40)}"]},{"barva":"CERVENA","hraci":["Bara"]}],""" +
                """"sety":[],"gemy":[1,0],"body":["SP","SP"],"podava":1,"format":"KLASICKY","dohrano":false}""",
            o.toString(),
        )
        // With null names, each team object carries only barva.
        val ad = JSONObject(Okenko.sestav(novy().hraj("AAABBBA"), 0, null))
        assertEquals(listOf("AD1", "40"), pole(ad.getJSONArray("body")))
        // The single move K is enough to make dohrano true.
        assertTrue(JSONObject(Okenko.sestav(novy().hraj("K"), 0, null)).getBoolean("dohrano"))
        assertEquals("""{"barva":"MODRA"}""", ad.getJSONArray("tymy").getJSONObject(0).toString())
    }

    @Test
    fun proPartneryPodleSouhlasu() {
        // A holds a four-point service game, then B takes three points of the next, which gives
        // A's 3 lost returns in the statistics.
        val z = novy().hraj("AAAABBB")
        val vychozi = Ulozeni.Vychozi(Pravidla(), TYMY, Podani(A, 0), ja = A to 1)
        val casy = z.zaznam.indices.map { 1_000_000L + it * 1000L }
        // Eva is listed first, but ja = A to 1 selects Alena, whose position is A to 1.
        val alena = Ucastnik(
            "Alena", Hodnoty(tepSoucet = 300, tepPocet = 2, tepMax = 160, krokyUseku = 500, kalorieUseku = 42.4),
            listOf(Vzorek(1_065_500, 140, 10, 1), Vzorek(1_070_000, null, 20, 2)), A to 1,
        )
        val eva = Ucastnik("Eva", Hodnoty(tepSoucet = 100, tepPocet = 1))
        val vse = Souhlasy(sbiratZdravi = true, server = Souhlasy.Udaj.entries.toSet())
        fun sestav(v: Ulozeni.Vychozi, s: Souhlasy) =
            JSONObject(ProPartnery.sestav(z, v, casy, ucastnici = listOf(eva, alena), souhlasy = s, celeJmeno = "Alena Nová", kod = "K1"))

        // With every consent given and health collection on, all eight sections appear.
        val o = sestav(vychozi, vse)
        assertEquals(setOf("verze", "skore", "jmena", "kod", "statistiky", "tep", "kroky", "kalorie"), klice(o))
        val skore = o.getJSONObject("skore")
        assertFalse(skore.has("poradi") || skore.has("verejny") || skore.has("verze"))
        assertEquals("""{"tym":0,"hrac":1}""", skore.getJSONObject("ja").toString())
        assertEquals("""{"a":["Alena Nová"]}""", o.getJSONObject("jmena").toString())
        assertEquals(
            """{"podani_prvni_celkem":4,"podani_prvni_vyhrane":4,"podani_druhe_celkem":0,"podani_druhe_vyhrane":0,""" +
                """"return_celkem":3,"return_vyhrane":0,"gemu_podano":1,"gemu_uhajeno":1,"brejkbolu_celkem":0,"brejkbolu_odvraceno":0}""",
            o.getJSONObject("statistiky").getJSONObject("a").toString(),
        )
        val hraci = o.getJSONObject("statistiky").getJSONArray("hraci")
        assertEquals(listOf(0 to 0, 1 to 0), (0 until hraci.length()).map { hraci.getJSONObject(it).let { h -> h.getInt("tym") to h.getInt("hrac") } })
        // Údaje jdou od účastníka, který je uživatelem; vzorky v sekundách od prvního tahu.
        assertEquals("""{"prumer":150,"max":160,"vzorky":[[65,140]]}""", o.getJSONObject("tep").toString())
        assertEquals(500, o.getInt("kroky"))
        // 42.4 calories are written as the integer 42.
        assertEquals(42, o.getInt("kalorie"))

        // Without sbiratZdravi, the tep, kroky and kalorie sections disappear while the consent
        // set stays the same.
        assertEquals(setOf("verze", "skore", "jmena", "kod", "statistiky"), klice(sestav(vychozi, vse.copy(sbiratZdravi = false))))
        // With no ja, the jmena section and the ja marker vanish, and tep comes from Eva: 100 / 1.
        val bezJa = sestav(vychozi.copy(ja = null), vse)
        assertFalse(bezJa.has("jmena") || bezJa.getJSONObject("skore").has("ja"))
        assertEquals(100, bezJa.getJSONObject("tep").getInt("prumer"))
        // Consenting only to SKORE leaves just verze and skore.
        assertEquals(setOf("verze", "skore"), klice(sestav(vychozi, Souhlasy(server = setOf(Souhlasy.Udaj.SKORE)))))
    }

    @Test
    fun exportDat() {
        // Created time 0 becomes the epoch instant. The match created at 86_400_000 ms, one day,
        // shows as 1970-01-02.
        val o = JSONObject(ExportDat.sestav(0, "1.2", Souhlasy(), listOf(Triple("z1", 86_400_000L, "v1\ntahy A")), ExportDat.Ucet("e@x.cz", "Jan"), null))
        assertEquals("Skoretap 1.2", o.getString("aplikace"))
        assertEquals("1970-01-01T00:00:00Z", o.getString("vytvoreno"))
        assertEquals("""{"email":"e@x.cz","jmeno":"Jan"}""", o.getJSONObject("ucet").toString())
        val telefon = o.getJSONObject("telefon")
        assertEquals(Souhlasy().zapis(), telefon.getString("souhlasy"))
        assertEquals(
            """{"id":"z1","zalozen":"1970-01-02T00:00:00Z","zaznam":"v1\ntahy A"}""",
            telefon.getJSONArray("zapasy").getJSONObject(0).toString(),
        )
        // With an account but no server data, the server section holds a nenacteno marker. A
        // passed server object is embedded as is. With neither an account nor server data, both
        // ucet and server are absent.
        assertTrue(o.getJSONObject("server").has("nenacteno"))
        val server = JSONObject(ExportDat.sestav(0, "1.2", Souhlasy(), emptyList(), null, JSONObject().put("zapasy", JSONArray())))
        assertEquals("""{"zapasy":[]}""", server.getJSONObject("server").toString())
        assertEquals(setOf("verze", "aplikace", "vytvoreno", "popis", "telefon"), klice(JSONObject(ExportDat.sestav(0, "1", Souhlasy(), emptyList(), null, null))))

        // Zápis pro export bez klíče sdílení, id zůstává.
        val z = novy().hraj("AB")
        val sd = Ulozeni.Sdileni("live", id = "w1", klic = "tajne")
        val text = ExportDat.zapasBezKlicu(Ulozeni.Obnoveno(z, Ulozeni.Vychozi(Pravidla(), TYMY, Podani(A, 0), sdileni = sd)))
        assertFalse("tajne" in text)
        // Only klic is cleared; the restored sdileni equals the original with klic set to null.
        assertEquals(sd.copy(klic = null), Ulozeni.cti(text)!!.vychozi.sdileni)
    }
}
