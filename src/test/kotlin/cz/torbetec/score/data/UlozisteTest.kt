/*
 * Exercises the Android-backed stores on a Robolectric application. The stores cover settings and
 * profile, two account stores with a pending-ID queue, consents, a capped list of shared links, a
 * deletion queue and saved matches. Each test writes through a store and reads back through the
 * same instance. So these tests check round-trips, ordering and limits, not the storage format.
 */
package cz.torbetec.score.data

import android.app.Application
import org.robolectric.RuntimeEnvironment
import cz.torbetec.score.core.Barva
import cz.torbetec.score.core.Engine
import cz.torbetec.score.core.Podani
import cz.torbetec.score.core.Pravidla
import cz.torbetec.score.core.Souhlasy
import cz.torbetec.score.core.Tah
import cz.torbetec.score.core.Tym
import cz.torbetec.score.core.TymId
import cz.torbetec.score.core.Tymy
import cz.torbetec.score.core.Ulozeni
import cz.torbetec.score.core.Vysledek
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UlozisteTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun nastaveniAProfilSeVratiAAdresaSeOrizne() = runBlocking {
        val u = UlozisteNastaveni(app)
        // A fresh store has nothing saved, so nacti returns null before the first uloz.
        assertNull(u.nacti())
        val n = UlozisteNastaveni.Nastaveni("AMERICANO", "en", "GOLDEN_POINT", 1, true, "NIKDY", 16, 2, "ZELENA", "BILA", "live", true, rozhodci = true, klub = null)
        u.uloz(n)
        assertEquals(n, u.nacti())
        u.ulozProfil(UlozisteNastaveni.Profil("Jan", "Novák", "K1"))
        assertEquals("Jan Novák", u.profil().cele)
        // Surrounding spaces and trailing slashes are stripped before the address is stored.
        u.ulozAdresuWebu(" https://web.example// ")
        assertEquals("https://web.example", u.adresaWebu())
    }

    @Test
    fun uctySeUloziAZapomenou() = runBlocking {
        val uc = UlozisteUctu(app)
        val ucet = UlozisteUctu.Ucet("t", "o", 1L, 2L, "Jan", "jan@example.org", "p")
        uc.uloz(ucet)
        assertEquals(ucet, uc.nacti())
        uc.zapomen()
        assertNull(uc.nacti())

        val s = UlozisteServeru(app)
        val u = UlozisteServeru.Ucet("p", "o", 3L, "u1", "e@example.org", "Eva")
        s.uloz(u)
        // The queue behaves as a set: after adding z1 and z2 and removing z1, only z2 waits.
        // zapomen clears the queue along with the account.
        s.doFronty("z1")
        s.doFronty("z2")
        s.zFronty("z1")
        assertEquals(u, s.nacti())
        assertEquals(setOf("z2"), s.cekajici())
        s.zapomen()
        assertNull(s.nacti())
        assertTrue(s.cekajici().isEmpty())
    }

    @Test
    fun souhlasyCekajiNaServerJenDokudSeNezmeni() = runBlocking {
        val u = UlozisteSouhlasu(app)
        assertNull(u.cekaNaServer())
        val prvni = Souhlasy(sbiratZdravi = true).zapniPartnera("klub-1", 5L)
        u.uloz(prvni)
        assertEquals(prvni, u.nacti())
        val druhe = prvni.prepni(Souhlasy.Udaj.TEP, true)
        u.uloz(druhe)
        // Odeslaná starší verze čekající novější nesmaže.
        u.oznacOdeslano(prvni)
        assertEquals(druhe, u.cekaNaServer())
        // Marking the current version as sent clears the pending state.
        u.oznacOdeslano(druhe)
        assertNull(u.cekaNaServer())
    }

    @Test
    fun odkazyDrziNejnovejsichDveste() = runBlocking {
        val u = UlozisteOdkazu(app)
        (1..201).forEach { u.zapamatuj(UlozisteOdkazu.Odkaz("w$it", it.toLong(), "A", "B", "6:4", false)) }
        // Remembering an existing webId again replaces the entry instead of adding one. With the
        // newest time, 500, it sorts first.
        u.zapamatuj(UlozisteOdkazu.Odkaz("w201", 500L, "A", "B", "7:5", true))
        val seznam = u.seznam()
        assertEquals(200, seznam.size)
        assertEquals(UlozisteOdkazu.Odkaz("w201", 500L, "A", "B", "7:5", true), seznam.first())
        assertTrue(seznam.none { it.webId == "w1" })
        u.zapomen("w201")
        // After w201 is forgotten, the next newest, w200, leads the list.
        assertEquals("w200", u.seznam().first().webId)
    }

    @Test
    fun frontaMazaniPridaAOdebira() = runBlocking {
        val u = UlozisteMazani(app)
        val p = UlozisteMazani.Polozka("https://web.example", "id1", "klic1")
        u.pridej(p)
        // Adding the same item twice still leaves one copy.
        u.pridej(p)
        u.pridej(p.copy(id = "id2"))
        assertEquals(setOf(p, p.copy(id = "id2")), u.vse().toSet())
        u.odeber(p)
        assertEquals(listOf(p.copy(id = "id2")), u.vse())
    }

    @Test
    fun zapasSeUloziJakoDenikAVratiSeSeStavem() = runBlocking {
        val u = UlozisteZapasu(app)
        val v = Ulozeni.Vychozi(
            Pravidla(viteznychSetu = 1), Tymy(Tym(Barva.MODRA, listOf("Jan", "Petr")), Tym(Barva.CERVENA, listOf("Eva", "Ola"))),
            Podani(TymId.A, 0), sdileni = Ulozeni.Sdileni("live", id = "w1", klic = "k1"),
        )
        var z = Engine.zaloz(v.pravidla, v.tymy, v.podani)
        // Four points for A under Pravidla(viteznychSetu = 1) are expected to make one game,
        // checked below as gemy.a == 1.
        repeat(4) { z = (Engine.proved(z, Tah.Bod(TymId.A)) as Vysledek.Prijato).zapas }
        u.uloz("a", 10L, Ulozeni.zapis(z, v))
        // The second match is stored later (20) with default sharing. So the list comes back
        // newest first, and only a counts as on the web.
        u.uloz("b", 20L, Ulozeni.zapis(Engine.zaloz(v.pravidla, v.tymy, v.podani), v.copy(sdileni = Ulozeni.Sdileni())))
        val seznam = u.seznam()
        assertEquals(listOf("b", "a"), seznam.map { it.id })
        val a = u.nacti("a")!!
        assertEquals(1, a.obnoveno.zapas.stav.gemy.a)
        assertTrue(a.naWebu)
        assertEquals(false, a.dohrany)
        u.smaz("a")
        assertNull(u.nacti("a"))
    }
}
