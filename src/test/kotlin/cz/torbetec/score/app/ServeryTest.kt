/*
 * Runs account, sync and web-sharing flows through the app's screens against NahradniServer.
 * Server-side results are read back through KlientServeru or raw HTTP. Each host is started
 * through start, which records it so konec can end it after the test, together with any server the
 * test started, and clear the Google account. Helpers sign in by email or Google, create a match
 * shared live, and finish matches. Several tests call konec on a host in the middle of the test so
 * that no server answers, then check the offline texts or what a new start with data = null
 * retries.
 */
package cz.torbetec.score.app

import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.credentials.CredentialManager
import androidx.lifecycle.ViewModelProvider
import cz.torbetec.score.Hostitel
import cz.torbetec.score.R
import cz.torbetec.score.core.Format
import cz.torbetec.score.core.Shoda
import cz.torbetec.score.core.Souhlasy
import cz.torbetec.score.data.UlozisteMazani
import cz.torbetec.score.data.UlozisteServeru
import cz.torbetec.score.data.UlozisteSouhlasu
import cz.torbetec.score.stubs.NahradniServer
import cz.torbetec.score.sync.KlientServeru
import java.io.File
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Úlohy se servery přes obrazovky aplikace proti náhradnímu serveru (stubs/server). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ServeryTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every host started here is collected so that all of them are ended after the test, even when
     * an assertion fails part way.
     */
    private val spustene = mutableListOf<Hostitel>()
    /**
     * Holds only servers the test starts itself, for example the replacement server on the old
     * port.
     */
    private val servery = mutableListOf<NahradniServer>()

    private fun t(id: Int, vararg a: Any) = app.getString(id, *a)

    /** Spuštění aplikace; bez dat běží proti serveru, který už běží. */
    private fun start(odkaz: String? = null, data: File? = DATA) = Hostitel(odkaz, data).also { spustene += it }

    @After
    fun konec() {
        // ucetGoogle is set as a shared property on CredentialManager, so it is cleared to stop it
        // carrying into the next test.
        CredentialManager.ucetGoogle = null
        spustene.forEach { it.konec() }
        servery.forEach { it.zastav() }
    }

    /**
     * The provider is built on the current activity's ViewModel store, so it returns the same
     * ZapasViewModel the screens use. This lets tests read sdileni, obrazovka and vychozi
     * directly.
     */
    private fun model(h: Hostitel) = ViewModelProvider.create(h.aktivita as ComponentActivity)[ZapasViewModel::class]

    private fun prihlasEmailem(h: Hostitel) {
        h.klepni(t(R.string.muj_ucet))
        // pis takes a field position. The account form uses fields 3 and 4 here, but 7 and 8 when
        // it is opened from match setup, as in the first test.
        h.pis(3, EMAIL)
        h.pis(4, HESLO)
        h.klepni(t(R.string.prihlasit))
        h.zpet()
    }

    private fun prihlasGooglem(h: Hostitel) {
        // The account is set before the sign-in tap so that Google sign-in uses this e-mail.
        CredentialManager.ucetGoogle = EMAIL
        h.klepni(t(R.string.muj_ucet))
        h.klepni(t(R.string.ucet_prihlasit))
        h.zpet()
    }

    /** Nový zápas (volná hra na sety), kde hraju já, sdílený na web. */
    private fun sdilenyZapas(h: Hostitel) {
        h.klepni(t(R.string.domu_novy))
        h.pis(1, JMENO)
        h.klepni(t(R.string.nastaveni_zapasu))
        // Sharing is switched from off to live in the match settings before the match starts.
        h.klepni(t(R.string.sdileni_ne))
        h.klepni(t(R.string.sdileni_live))
        h.klepni(t(R.string.novy_zapas_tlacitko))
    }

    private fun dohraj(h: Hostitel) {
        h.klepni(t(R.string.ukoncit))
        h.klepni(t(R.string.konec_zapasu))
    }

    /** Kód odpovědi serveru na zápis webové kopie bez klíče: 401 = kopie je, 404 = není. */
    private fun kopie(h: Hostitel, id: String): Int =
        (URL("${h.server!!.adresa}/api/v1/zapasy/$id").openConnection() as HttpURLConnection).run {
            requestMethod = "PUT"
            doOutput = true
            // Closing the output stream sends an empty body. Reading responseCode performs the
            // request, and disconnect then releases the connection.
            outputStream.close()
            responseCode.also { disconnect() }
        }

    /** Přístup k účtu na hostovaném serveru pro kontrolu, co tam je. */
    private fun naServeru(): Pair<KlientServeru, String> = runBlocking {
        // The client uses the server address the app has stored. Signing in with a google:
        // prefixed token gives an access token for the same account the app uses.
        val k = AdresyServeru.klientServeru(app)
        k to (k.prihlasGooglem("google:$EMAIL", "n") as KlientServeru.Vysledek.Ok).hodnota.pristup
    }

    /**
     * The cast fails with ClassCastException on any result other than Ok, so a server error fails
     * the test.
     */
    private fun <T> ok(v: KlientServeru.Vysledek<T>): T = (v as KlientServeru.Vysledek.Ok).hodnota

    /**
     * Takes the next intent from Robolectric's record of started activities and removes it, so
     * each call reads a different intent.
     */
    private fun intent(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun prihlaseniEmailemNaPripraveSChybouServeruPokusyAOdhlaseni() {
        val h = start()
        h.klepni(t(R.string.domu_novy))
        h.klepni(t(R.string.muj_ucet))
        h.pis(7, EMAIL)
        h.pis(8, "spatne")
        h.klepni(t(R.string.prihlasit))
        assertTrue(h.texty().toString(), t(R.string.chyba_udaje) in h.texty())
        h.pis(8, HESLO)
        h.klepni(t(R.string.prihlasit))
        assertTrue(h.texty().toString(), t(R.string.prihlasen_jako, JMENO) in h.texty())
        h.klepni(t(R.string.odhlasit))
        assertTrue(t(R.string.heslo) in h.texty())
        // Pátý chybný pokus za minutu: server odpoví 429 s Retry-After, aplikace řekne, kdy to zkusit.
        h.pis(7, EMAIL)
        h.pis(8, "spatne")
        repeat(5) { h.klepni(t(R.string.prihlasit)) }
        // The expected text is built with 0 as the count, escaped with \Q…\E, and each 0 is
        // swapped for \E\d+\Q. A text like "wait 0 s" becomes \Qwait \E\d+\Q s\E, which matches
        // any number of seconds.
        val pokusy = Regex(Regex.escape(t(R.string.chyba_pokusy, 0)).replace("0", "\\E\\d+\\Q"))
        assertTrue(h.texty().toString(), h.texty().any { pokusy.matches(it) })
    }

    @Test
    fun mojeZapasyZTelefonuAZeServeruOdkazyAPrehled() {
        val h = start()
        prihlasEmailem(h)
        sdilenyZapas(h)
        // The web id exists as soon as the shared match starts, before any point is played.
        val id = model(h).sdileni.value.id!!
        // Tapping the player's name records a point for that side.
        h.klepni(JMENO)
        dohraj(h)
        h.zpet()
        h.klepni(t(R.string.dl_moje))
        // The summary must be formatted with the counts 1, 0 and 0 after one finished match.
        assertTrue(h.texty().toString(), t(R.string.prehled_zapasu, 1, 0, 0) in h.texty())
        // V telefonu (bez účtu na serveru) a na webu ze serveru, se jménem jen toho, kdo to dovolil.
        assertTrue(h.texty().any { it.startsWith("$JMENO  —  ") && it.endsWith(t(R.string.ulozeno_jen_v_telefonu)) })
        assertTrue(h.texty().any { it.startsWith("$JMENO  —  Hráč 3") })
        h.klepni("Hráč 3")
        // Tapping a server row opens that match's page at the server's /zapasy/id address.
        assertEquals("${h.server!!.adresa}/zapasy/$id", intent().dataString)
        h.klepni(t(R.string.vsechny_zapasy_na_webu))
        assertEquals("${h.server!!.adresa}/zapasy", intent().dataString)
        h.klepni(t(R.string.ulozeno_jen_v_telefonu))
        // Dohraný zápas se otevře s průběhem: první zpět zavře průběh, druhé vrátí domů.
        assertEquals(Obrazovka.Zapas, model(h).obrazovka.value)
        h.zpet()
        h.zpet()
        // Odhlášený vidí jen odkazy z telefonu a může je zapomenout.
        h.klepni(t(R.string.muj_ucet))
        h.klepni(t(R.string.odhlasit))
        h.zpet()
        h.klepni(t(R.string.dl_moje))
        assertTrue(t(R.string.moje_zapasy_neprihlaseny) in h.texty())
        // "×" removes a link kept in the phone, and the second tap confirms it.
        h.klepni("×")
        h.klepni(t(R.string.zapomenout_opravdu))
        assertFalse(h.texty().toString(), h.texty().any { "Hráč" in it })
    }

    @Test
    fun zTurnajeSeznamCekaniHraAStavyBezUctuABezSite() {
        val h = start()
        h.klepni(t(R.string.dl_turnaj))
        assertTrue(t(R.string.z_turnaje_neprihlaseny) in h.texty())
        h.zpet()
        prihlasEmailem(h)
        h.klepni(t(R.string.dl_turnaj))
        // Kolo 2 začne za 30 minut: čeká se na pořadatele.
        h.klepni("Kurt 3")
        assertTrue(h.texty().toString(), t(R.string.ceka_na_poradatele) in h.texty())
        h.klepni(t(R.string.ceka_na_poradatele_zrus))
        h.klepni(t(R.string.z_turnaje_obnov))
        // Cancelling the wait and refreshing must list exactly two rows of the tournament.
        assertEquals(2, h.texty().count { it.startsWith("Jarní turnaj") })
        h.klepni("Kurt 1")
        // vychozi holds the setup the match started with. Comparing all fields as one list prints
        // every value on a mismatch.
        val v = model(h).vychozi!!
        assertEquals(Obrazovka.Zapas, model(h).obrazovka.value)
        assertEquals(
            listOf(Format.KLASICKY, Shoda.GOLDEN_POINT, 2, true, "live", "t-jaro-1", "tk_praha"),
            listOf(v.pravidla.format, v.pravidla.shoda, v.pravidla.viteznychSetu, v.pravidla.superTieBreakMistoRozhodujiciho, v.sdileni.rezim, v.turnajovyZapas, v.klub),
        )
        h.zpet()
        // After konec the host is still used but no server answers, so both lists must show their
        // offline texts.
        h.konec()
        h.klepni(t(R.string.dl_turnaj))
        assertTrue(h.texty().toString(), t(R.string.z_turnaje_bez_site) in h.texty())
        h.zpet()
        h.klepni(t(R.string.dl_moje))
        assertTrue(h.texty().toString(), t(R.string.moje_zapasy_bez_site) in h.texty())
    }

    @Test
    fun sdileniNaWebVKazdemRezimuOdkazAStazeni() {
        val h = start()
        sdilenyZapas(h)
        val m = model(h)
        val id = m.sdileni.value.id!!
        // A 401 right after start shows that the live web copy already exists.
        assertEquals(401, kopie(h, id))
        // bod scores once and returns poradi. rezim changes the sharing mode through the settings
        // and returns poradi after the change.
        val bod = { h.klepni(JMENO); m.sdileni.value.poradi }
        val rezim = { text: Int ->
            h.klepni(t(R.string.prubeh_zapasu))
            h.klepni(t(R.string.nastaveni_zapasu))
            h.klepni(t(R.string.nastaveni_zapasu) + " " + t(R.string.zmenit))
            // První řádek těchto voleb je střídání stran, druhý sdílení.
            h.klepni(t(text), 2)
            h.klepni(t(R.string.zavrit))
            m.sdileni.value.poradi
        }
        // Živě: každý bod; po setech: bod ne; po lichých gemech: až dohraný první gem.
        val p = m.sdileni.value.poradi
        // In live mode every point raises poradi by one.
        assertEquals(p + 1, bod())
        val poSetu = rezim(R.string.sdileni_set)
        // In per-set mode a single point does not raise poradi.
        assertEquals(poSetu, bod())
        val poLichych = rezim(R.string.sdileni_liche)
        assertEquals(listOf(poLichych, poLichych + 1), listOf(bod(), bod()))
        // Formatting web_odeslano with an empty argument and trimming leaves the fixed part of the
        // label, which is used to find the status.
        h.klepni(t(R.string.web_odeslano, "").trim())
        val odkaz = "${h.server!!.adresa}/zapasy/$id"
        assertTrue(h.texty().toString(), odkaz in h.texty())
        h.klepni(t(R.string.kopirovat_odkaz))
        // The first clipboard item must hold the exact link.
        assertEquals(odkaz, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        h.klepni(t(R.string.sdilet_odkaz))
        // Sharing goes through a chooser whose EXTRA_INTENT carries the link as EXTRA_TEXT.
        assertEquals(odkaz, intent().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        h.klepni(t(R.string.stahnout_z_webu))
        // Withdrawing must delete the web copy, which the server shows with 404, and set the mode
        // back to "ne".
        assertEquals(404, kopie(h, id))
        assertEquals("ne", m.sdileni.value.rezim)
    }

    @Test
    fun nepovedeneMazaniZWebuSeZopakujePriDalsimStartu() {
        val h = start()
        sdilenyZapas(h)
        val id = model(h).sdileni.value.id!!
        // The port is kept so the replacement server listens at the address the app has stored.
        val port = URI(h.server!!.adresa).port
        // With the server stopped, withdrawing cannot delete the copy, so the id must wait in
        // UlozisteMazani.
        h.konec()
        h.klepni(t(R.string.web_odeslano, "").trim())
        h.klepni(t(R.string.stahnout_z_webu))
        assertEquals(listOf(id), runBlocking { UlozisteMazani(app).vse() }.map { it.id })
        // Nový server kopii nezná: 404 se počítá jako smazáno.
        servery += NahradniServer.spust(DATA, app.getSharedPreferences("adresy", 0).getString("klic", null)!!, port)
        // The new start uses the replacement server, and the waiting deletion must be retried and
        // removed from the queue.
        start(data = null)
        assertEquals(emptyList<UlozisteMazani.Polozka>(), runBlocking { UlozisteMazani(app).vse() })
    }

    @Test
    fun stazeniZWebuZrusiVerejnouKopiiNaServeru() {
        val h = start()
        prihlasGooglem(h)
        sdilenyZapas(h)
        // Two points are played before the match is opened, so the public copy carries that score.
        repeat(2) { h.klepni(JMENO) }
        h.klepni(t(R.string.web_odeslano, "").trim())
        val (k, pristup) = naServeru()
        val verejne = { ok(runBlocking { k.mojeData(pristup) }).getJSONArray("zverejnene") }
        // Veřejná kopie stojí jako zápas při otevření bubliny.
        assertEquals("[\"30\",\"0\"]", verejne().getJSONObject(0).getJSONObject("zprava").getJSONObject("stav").getString("body"))
        h.klepni(t(R.string.stahnout_z_webu))
        // After withdrawing, no public copy may remain and the app's odkazSkoretap must be
        // cleared.
        assertEquals(0, verejne().length())
        assertNull(model(h).odkazSkoretap.value)
    }

    @Test
    fun ucetGoogleProfilZalohaOdhlaseniASmazani() {
        val h = start()
        CredentialManager.ucetGoogle = EMAIL
        h.klepni(t(R.string.muj_ucet))
        h.klepni(t(R.string.ucet_prihlasit))
        assertTrue(h.texty().toString(), h.texty().containsAll(listOf(JMENO, EMAIL, t(R.string.ucet_popis))))
        // Fields 1 and 2 on the profile screen take the first and last name.
        h.pis(1, "Jana")
        h.pis(2, "Nová")
        h.klepni(t(R.string.profil_ulozit))
        val (k, pristup) = naServeru()
        // kod is copied from the server's own answer because its value is not known in advance, so
        // only the names are really compared.
        assertEquals(KlientServeru.Profil("Jana", "Nová", ok(runBlocking { k.profil(pristup) }).kod), ok(runBlocking { k.profil(pristup) }))
        h.zpet()
        h.klepni(t(R.string.domu_novy))
        h.klepni(t(R.string.novy_zapas_tlacitko))
        dohraj(h)
        // Finishing the match signed in must store exactly one finished match on the server.
        assertEquals(listOf(true), ok(runBlocking { k.vsechnyZapasy(pristup) }).map { it.dohrano })
        h.zpet()
        h.klepni(t(R.string.muj_ucet))
        h.klepni(t(R.string.ucet_odhlasit))
        assertTrue(t(R.string.ucet_prihlasit) in h.texty())
        h.klepni(t(R.string.ucet_prihlasit))
        h.klepni(t(R.string.ucet_smazat))
        // The index 2 selects the second occurrence of the same label, which here is the
        // confirmation.
        h.klepni(t(R.string.ucet_smazat), 2)
        assertTrue(h.texty().toString(), t(R.string.ucet_prihlasit) in h.texty())
        // Smazaný účet: při dalším přihlášení je na serveru nový, bez zápasů.
        val (k2, pristup2) = naServeru()
        assertEquals(emptyList<KlientServeru.ZapasNaServeru>(), ok(runBlocking { k2.vsechnyZapasy(pristup2) }))
    }

    @Test
    fun prihlaseniObouUctuJePropoji() {
        val h = start()
        // propojeni reads, from the server export, the e-mails linked to the Google account.
        val propojeni = {
            val (k, pristup) = naServeru()
            ok(runBlocking { k.mojeData(pristup) }).getJSONArray("propojeni").let { a -> List(a.length()) { a.getJSONObject(it).getString("email") } }
        }
        // E-mailem až po Googlu.
        prihlasGooglem(h)
        prihlasEmailem(h)
        // Signing in by e-mail after Google must link that e-mail to the account.
        assertEquals(listOf(EMAIL), propojeni())
        // Googlem (nový účet na serveru) až po e-mailu.
        h.klepni(t(R.string.muj_ucet))
        h.klepni(t(R.string.ucet_smazat))
        h.klepni(t(R.string.ucet_smazat), 2)
        // After the account is deleted, signing in with Google creates a new server account, and
        // the e-mail login must be linked to it again.
        h.klepni(t(R.string.ucet_prihlasit))
        assertEquals(listOf(EMAIL), propojeni())
    }

    @Test
    fun souhlasyOdeslaneAExportSeServeremIBezNej() {
        val souhlasy = UlozisteSouhlasu(app)
        // Uložený souhlas s partnerem, kterého seznam neuvádí (padel_cesko v něm nebývá nikdy).
        runBlocking { souhlasy.uloz(Souhlasy().zapniPartnera("padel_cesko", 1)) }
        val h = start()
        h.klepni(t(R.string.dl_souhlasy))
        // Turning measuring on without an account must leave a change waiting for the server.
        h.prepni(t(R.string.souhlas_merit))
        assertNotNull(runBlocking { souhlasy.cekaNaServer() })
        h.zpet()
        // Přihlášení pošle, co čekalo.
        prihlasGooglem(h)
        // Signing in must send the waiting change and leave nothing pending.
        assertNull(runBlocking { souhlasy.cekaNaServer() })
        h.klepni(t(R.string.dl_souhlasy))
        // Jeho řádek je označený jako neaktivní a jde vypnout.
        h.prepni("padel_cesko")
        // Switching the unlisted partner must remove it from the saved partners.
        assertFalse("padel_cesko" in runBlocking { souhlasy.nacti() }.partneri)
        h.prepni(t(R.string.souhlas_tep))
        h.klepni(t(R.string.se_jmeny))
        h.prepni("TK Praha")
        h.prepni(t(R.string.souhlas_statistiky))
        // The index 2 picks the second "without names" option. Together with the earlier taps,
        // this shapes the tk_praha entry checked in the export below.
        h.klepni(t(R.string.bez_jmen), 2)
        // Every change made while signed in must be sent at once, so nothing stays pending.
        assertNull(runBlocking { souhlasy.cekaNaServer() })
        assertEquals(true, ZapasViewModel.nactiOkenko)
        h.klepni(t(R.string.moje_data_stahnout))
        // The export is shared as a file, and soubor reads it back through the chooser intent.
        val data = soubor(intent())
        assertEquals(EMAIL, data.getJSONObject("ucet").getString("email"))
        // Serverová část exportu: poslední zápis souhlasů.
        val zapisy = data.getJSONObject("server").getJSONArray("souhlasy")
        // The last entry in the list is the newest consent write.
        val s = zapisy.getJSONObject(zapisy.length() - 1)
        val klub = s.getJSONObject("partneri").getJSONObject("tk_praha")
        assertEquals(
            listOf(true, "skore,jmena,statistiky,tep", "skore,statistiky", "bez_jmen"),
            listOf(s.getBoolean("sbirat_zdravi"), s.getJSONArray("server_udaje").join(",").replace("\"", ""),
                klub.getJSONArray("udaje").join(",").replace("\"", ""), klub.getString("okenko")),
        )
        // Bez účtu na serveru je v exportu jen telefon.
        h.zpet()
        h.klepni(t(R.string.muj_ucet))
        h.klepni(t(R.string.ucet_odhlasit))
        h.zpet()
        h.klepni(t(R.string.dl_souhlasy))
        h.klepni(t(R.string.moje_data_stahnout))
        // Without a server account, a toast must say that the export has only phone data.
        assertEquals(t(R.string.moje_data_bez_serveru), ShadowToast.getTextOfLatestToast())
        assertFalse(soubor(intent()).has("server"))
    }

    /** Obsah souboru, který export poslal ke sdílení. */
    private fun soubor(vyber: Intent): JSONObject {
        // The chooser wraps the send intent, and the file URI sits in that inner intent's
        // EXTRA_STREAM.
        val uri = vyber.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        return JSONObject(app.contentResolver.openInputStream(uri)!!.bufferedReader().use { it.readText() })
    }

    @Test
    fun pozvankaKlubuPrijataAOdmitnuta() {
        CredentialManager.ucetGoogle = EMAIL
        val h = start("skoretap://klub/tk_praha")
        assertTrue(h.texty().toString(), t(R.string.pozvanka_prihlas) in h.texty())
        // With the Google account preset, signing in from the invitation must lead straight to the
        // club's invitation text.
        h.klepni(t(R.string.prihlasit))
        assertTrue(h.texty().toString(), t(R.string.pozvanka_text, "TK Praha") in h.texty())
        h.klepni(t(R.string.pozvanka_potvrdit))
        assertFalse(t(R.string.pozvanka_nadpis) in h.texty())
        h.odkaz("https://score-app.example/pozvanka?id=padel_brno")
        assertTrue(h.texty().toString(), t(R.string.pozvanka_text, "Padel Brno") in h.texty())
        // Declining the second invitation must leave only tk_praha among the partners, with
        // nothing waiting for the server.
        h.klepni(t(R.string.pozvanka_zastavnovat))
        assertFalse(t(R.string.pozvanka_nadpis) in h.texty())
        val s = UlozisteSouhlasu(app)
        assertEquals(setOf("tk_praha"), runBlocking { s.nacti() }.partneri.keys)
        assertNull(runBlocking { s.cekaNaServer() })
    }

    @Test
    fun novaVerzeZeServeruIZPameti() {
        val h = start()
        // The server reports the newer version 1.5.0, and the home screen must offer the download.
        assertTrue(h.texty().containsAll(listOf("1.5.0", t(R.string.nova_verze_stahnout))))
        h.klepni(t(R.string.nova_verze_stahnout))
        assertEquals(KontrolaVerze.STRANKA, intent().dataString)
        h.konec()
        // With no server answering, a new start must still show the version stored from the
        // earlier check.
        assertTrue("1.5.0" in start(data = null).texty())
    }

    @Test
    fun zasadySoukromiALicence() {
        val h = start()
        h.klepni(t(R.string.dl_souhlasy))
        h.klepni(t(R.string.zasady_soukromi))
        // The privacy policy opens outside the app through a view intent, while the licence is
        // shown inside the app until it is closed.
        assertEquals("https://aplikace.example/soukromi.html", intent().dataString)
        h.klepni(t(R.string.licence))
        assertTrue(h.texty().any { "Apache License" in it })
        h.klepni(t(R.string.zavrit))
        assertFalse(h.texty().any { "Apache License" in it })
    }

    @Test
    fun odmitnutyAProslyPristupSeObnovi() {
        val h = start()
        prihlasGooglem(h)
        val ucty = UlozisteServeru(app)
        val u = runBlocking { ucty.nacti()!! }
        // Přístup, který server odmítne (401): obnoví se a volání se zopakuje.
        runBlocking { ucty.uloz(u.copy(pristup = "odmitnuty")) }
        val h2 = start(data = null)
        h2.klepni(t(R.string.dl_souhlasy))
        assertTrue(h2.texty().toString(), "Padel Brno" in h2.texty())
        val novy = runBlocking { ucty.nacti()!! }
        // The pairs are compared as a whole, so the check passes if either the access or the
        // renewal token changed.
        assertNotEquals(listOf("odmitnuty", u.obnova), listOf(novy.pristup, novy.obnova))
        // Prošlý přístup při startu chtějí obnovit dva naráz (profil a kontrola přihlášení): obnoví se jednou.
        runBlocking { ucty.uloz(novy.copy(platiDo = 0)) }
        start(data = null)
        assertNotNull(runBlocking { ucty.nacti() })
    }

    private companion object {
        /**
         * The path is relative to the working directory the tests run in.
         */
        val DATA = File("stubs/server/data.json")
        const val EMAIL = "hrac@skore.example"
        const val HESLO = "tajne-heslo"
        const val JMENO = "Jan Novák"
    }
}
