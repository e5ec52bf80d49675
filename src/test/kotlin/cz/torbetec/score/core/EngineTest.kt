/*
 * Unit tests of the scoring rules in Engine. Each move string is folded through Engine.proved by
 * the helpers in Hra.kt: tah insists the move is accepted, and odmitne returns the rejection
 * reason. Tests compare the event list of the last move, in order, with state fields such as gemy,
 * body, podani, faze and vlevoNaDispleji. Together they cover the deuce variants, tie-break and
 * super tie-break, americano, timed play, manual end, undo, choosing the server and swapping
 * sides.
 */
package cz.torbetec.score.core

import cz.torbetec.score.core.TymId.A
import cz.torbetec.score.core.TymId.B
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class EngineTest {

    /**
     * Writes both teams' points with TextBodu as "A:B", for example "AD1:40".
     */
    private fun body(z: Zapas) = TextBodu.pro(z.stav, A) + ":" + TextBodu.pro(z.stav, B)

    /** Šest gemů pro A a šest pro B na střídačku: 6:6. */
    private val doTieBreaku = ("AAAA" + "BBBB").repeat(6)

    @Test
    fun gemSePocitaPodaniAStranySeMeni() {
        val z = novy()
        assertEquals("15:0", body(z.hraj("A")))
        assertEquals("30:15", body(z.hraj("AAB")))
        assertEquals("40:15", body(z.hraj("AABA")))
        // The fifth point wins the game from 40:15. The events follow in order: point, game, new
        // server, side swap.
        val gem = z.posledni("AABAA")
        assertEquals(
            listOf(Udalost.BodPripsan(A), Udalost.GemZiskan(A), Udalost.PodaniZmeneno(Podani(B, 0)), Udalost.StranyProhozeny),
            gem.udalosti,
        )
        assertEquals(SetSkore(1, 0), gem.zapas.stav.gemy)
        assertEquals(SetSkore(0, 0), gem.zapas.stav.body)
        assertEquals(B, gem.zapas.stav.vlevoNaDispleji)
        // Po druhém gemu podává druhý hráč týmu A; při sudém součtu gemů se strany nemění.
        val druhy = gem.zapas.hraj("BBBB").stav
        assertEquals(Podani(A, 1), druhy.podani)
        assertEquals(B, druhy.vlevoNaDispleji)
    }

    @Test
    fun shodaVyhoda() {
        val z = novy(Pravidla(shoda = Shoda.VYHODA))
        assertEquals(listOf(Udalost.BodPripsan(B), Udalost.Shoda), z.posledni("AAABBB").udalosti)
        assertEquals(listOf(Udalost.BodPripsan(A), Udalost.Vyhoda(A)), z.posledni("AAABBBA").udalosti)
        // The number after AD counts advantages so far.
        assertEquals("AD1:40", body(z.hraj("AAABBBA")))
        // Ani po dvou promarněných výhodách nerozhoduje jediný bod.
        val treti = z.hraj("AAABBBABABA")
        assertEquals("AD3:40", body(treti))
        assertEquals(SetSkore(0, 0), treti.stav.gemy)
        assertEquals(SetSkore(1, 0), treti.hraj("A").stav.gemy)
    }

    @Test
    fun shodaGoldenPoint() {
        // At deuce the next point decides, so B's point wins the game.
        val z = novy(Pravidla(shoda = Shoda.GOLDEN_POINT)).posledni("AAABBBB")
        assertTrue(Udalost.GemZiskan(B) in z.udalosti)
        assertEquals(SetSkore(0, 1), z.zapas.stav.gemy)
    }

    @Test
    fun shodaStarPoint() {
        val z = novy(Pravidla(shoda = Shoda.STAR_POINT))
        // První promarněná výhoda: další výhoda gem ještě nerozhodne.
        assertEquals("AD2:40", body(z.hraj("AAABBBABA")))
        assertEquals(SetSkore(0, 0), z.hraj("AAABBBABA").stav.gemy)
        // B's second equaliser emits Shoda and then StarPoint, and the following single point
        // decides the game.
        val sp = z.posledni("AAABBBABAB")
        assertEquals(listOf(Udalost.BodPripsan(B), Udalost.Shoda, Udalost.StarPoint), sp.udalosti)
        assertEquals("SP:SP", body(sp.zapas))
        assertEquals(SetSkore(0, 1), sp.zapas.hraj("B").stav.gemy)
    }

    @Test
    fun tieBreakASet() {
        // Twelve games have been served alternately, so the tie-break opens with A's first player
        // serving again.
        val tb = novy().posledni(doTieBreaku)
        assertTrue(Udalost.TieBreak in tb.udalosti)
        assertEquals(Faze.TIE_BREAK, tb.zapas.stav.faze)
        assertEquals(Podani(A, 0), tb.zapas.stav.podani)
        // Podání se mění po lichém počtu bodů tie-breaku.
        val prvni = tb.zapas.hraj("A").stav
        assertEquals(Podani(B, 0), prvni.podani)
        assertEquals("1:0", TextBodu.pro(prvni, A) + ":" + TextBodu.pro(prvni, B))
        assertEquals(Podani(B, 0), tb.zapas.hraj("AB").stav.podani)
        // Trace: A 1, then six B points give 1:6, then six A points give 7:6. There is no
        // two-point lead yet, so the tie-break goes on, and 8:6 wins the set.
        val z76 = tb.zapas.hraj("ABBBBBBAAAAAA")
        assertEquals(Faze.TIE_BREAK, z76.stav.faze)
        assertEquals(SetSkore(7, 6), z76.stav.body)
        val set = z76.tah(Tah.Bod(A))
        assertTrue(set.udalosti.containsAll(listOf(Udalost.GemZiskan(A), Udalost.SetZiskan(A))))
        assertFalse(set.udalosti.any { it is Udalost.ZapasSkoncil })
        with(set.zapas.stav) {
            // The set won in the tie-break is stored as 7:6 in games.
            assertEquals(listOf(SetSkore(7, 6)), dohraneSety)
            assertEquals(SetSkore(0, 0), gemy)
            assertEquals(Faze.GEM, faze)
            assertEquals(SetSkore(1, 0), ziskaneSety)
            // Tie-break 8:6 začalo podání A, nový set tedy podává B.
            assertEquals(B, podani.tym)
        }
    }

    @Test
    fun dotazNaTieBreak() {
        val z = novy(Pravidla(ptatSeNaTieBreak = true))
        // The choice is rejected until 6:6 is reached.
        assertEquals("na volbu tie-breaku se nečeká", z.odmitne(Tah.ZvolTieBreak(true)))
        val ceka = z.hraj(doTieBreaku)
        assertTrue(ceka.stav.cekaNaVolbuTieBreaku)
        assertEquals(Faze.GEM, ceka.stav.faze)
        assertEquals(Faze.TIE_BREAK, ceka.tah(Tah.ZvolTieBreak(true)).zapas.stav.faze)
        // Bod místo volby tie-break zahájí.
        val bodem = ceka.tah(Tah.Bod(B))
        assertTrue(Udalost.TieBreak in bodem.udalosti)
        assertEquals(SetSkore(0, 1), bodem.zapas.stav.body)
        // Bez tie-breaku se set dohraje na rozdíl dvou gemů: 7:6 pokračuje, 8:6 set vyhrává.
        val bez = ceka.tah(Tah.ZvolTieBreak(false)).zapas.hraj("AAAA")
        assertEquals(Faze.GEM, bez.stav.faze)
        assertEquals(SetSkore(7, 6), bez.stav.gemy)
        val set = bez.hraj("AAAA")
        assertEquals(listOf(SetSkore(8, 6)), set.stav.dohraneSety)
        assertEquals(Faze.GEM, set.stav.faze)
        // Další set se při 6:6 ptá znovu.
        assertTrue(set.hraj(doTieBreaku).stav.cekaNaVolbuTieBreaku)
    }

    @Test
    fun superTieBreakMistoRozhodujicihoSetu() {
        val p = Pravidla(superTieBreakMistoRozhodujiciho = true)
        // 6:0 and 0:6 leave the sets at 1:1, so the deciding set becomes a super tie-break.
        val stb = novy(p).posledni("A".repeat(24) + "B".repeat(24))
        assertTrue(Udalost.SuperTieBreak in stb.udalosti)
        assertEquals(Faze.SUPER_TIE_BREAK, stb.zapas.stav.faze)
        // Hraje se do deseti, ne do sedmi.
        assertEquals(Faze.SUPER_TIE_BREAK, stb.zapas.hraj("AAAAAAAA").stav.faze)
        // Ten straight points end it. The super tie-break is stored as a 1:0 set, not as its point
        // score.
        val konec = stb.zapas.hraj("AAAAAAAAA").tah(Tah.Bod(A))
        assertTrue(Udalost.ZapasSkoncil(A) in konec.udalosti)
        assertEquals(listOf(SetSkore(6, 0), SetSkore(0, 6), SetSkore(1, 0)), konec.zapas.stav.dohraneSety)
        assertEquals(A, konec.zapas.stav.vitez)
        // Na jeden vítězný set začíná zápas rovnou super tie-breakem.
        assertEquals(Faze.SUPER_TIE_BREAK, novy(p.copy(viteznychSetu = 1)).stav.faze)
    }

    @Test
    fun americanoNaBody() {
        val z = novy(Pravidla(format = Format.AMERICANO, americanoDo = 8, americanoPodaniPo = 4))
        assertEquals(Faze.AMERICANO, z.stav.faze)
        // The counter starts at the americano point limit and reaches 0 at the end.
        assertEquals(8, z.stav.zbyvaVymen)
        assertEquals(Podani(A, 0), z.hraj("AAA").stav.podani)
        // The serve moves to the other team after four points.
        assertEquals(Podani(B, 0), z.hraj("AAAB").stav.podani)
        assertEquals("3:1", body(z.hraj("AAAB")))
        // All 8 points are played at 5:3, so the round and the match end together with A as
        // winner.
        val konec = z.posledni("AAABABAB")
        assertEquals(listOf(Udalost.BodPripsan(B), Udalost.KoloSkoncilo(A), Udalost.ZapasSkoncil(A)), konec.udalosti)
        assertEquals(Faze.KONEC, konec.zapas.stav.faze)
        assertEquals(0, konec.zapas.stav.zbyvaVymen)
        val remiza = z.posledni("AAAABBBB")
        // At 4:4 the round ends without a winner and without ZapasSkoncil.
        assertEquals(listOf(Udalost.BodPripsan(B), Udalost.KoloSkoncilo(null)), remiza.udalosti)
        assertNull(remiza.zapas.stav.vitez)
    }

    @Test
    fun naCasRozhodujiciBod() {
        val p = Pravidla(format = Format.VOLNE, naCasMinut = 20)
        assertEquals("zápas se nehraje na čas", novy().odmitne(Tah.KonecCasu))
        // Games stand at 1:1 when time runs out, so a deciding point is played. B's point makes it
        // 1:2 and ends the match.
        val cas = novy(p).hraj("AAAABBBB").tah(Tah.KonecCasu)
        assertEquals(listOf(Udalost.CasVyprsel, Udalost.RozhodujiciBod), cas.udalosti)
        assertTrue(cas.zapas.stav.rozhodujiciBod)
        assertEquals("čas už vypršel", cas.zapas.odmitne(Tah.KonecCasu))
        val bod = cas.zapas.tah(Tah.Bod(B))
        assertEquals(listOf(Udalost.BodPripsan(B), Udalost.GemZiskan(B), Udalost.ZapasSkoncil(B)), bod.udalosti)
        assertEquals(SetSkore(1, 2), bod.zapas.stav.gemy)
        assertEquals(Faze.KONEC, bod.zapas.stav.faze)
        assertFalse(bod.zapas.stav.poCase)
    }

    @Test
    fun naCasDohraniGemuNeboRozhodnutiGemy() {
        val p = Pravidla(format = Format.VOLNE, naCasMinut = 20)
        // Rozehraný gem při gemech 1:0 se dohraje a pak rozhodnou gemy.
        val dohra = novy(p).hraj("AAAAA").tah(Tah.KonecCasu)
        assertEquals(listOf(Udalost.CasVyprsel), dohra.udalosti)
        assertTrue(dohra.zapas.stav.dohravaSePoCase)
        assertEquals(Faze.GEM, dohra.zapas.hraj("AA").stav.faze)
        val po = dohra.zapas.posledni("AAA")
        assertTrue(Udalost.ZapasSkoncil(A) in po.udalosti)
        assertEquals(SetSkore(2, 0), po.zapas.stav.gemy)
        // Při rozdílu dvou gemů se rozehrané body zahodí.
        val gemy = novy(p).hraj("AAAAAAAAB").tah(Tah.KonecCasu)
        assertEquals(listOf(Udalost.CasVyprsel, Udalost.ZapasSkoncil(A)), gemy.udalosti)
        assertEquals(SetSkore(0, 0), gemy.zapas.stav.body)
        // Americano na čas rozhodnou body, limit bodů neplatí.
        val am = novy(Pravidla(format = Format.AMERICANO, americanoDo = 4, naCasMinut = 10)).hraj("AABBB")
        assertEquals(Faze.AMERICANO, am.stav.faze)
        assertEquals(listOf(Udalost.CasVyprsel, Udalost.KoloSkoncilo(B), Udalost.ZapasSkoncil(B)), am.tah(Tah.KonecCasu).udalosti)
    }

    @Test
    fun rucniKonec() {
        // A manual end after one game produces no events and no winner. Every later move, a second
        // end included, is rejected.
        val k = novy().hraj("AAAA").tah(Tah.UkoncitZapas)
        assertEquals(emptyList<Udalost>(), k.udalosti)
        assertEquals(Faze.KONEC, k.zapas.stav.faze)
        assertNull(k.zapas.stav.vitez)
        assertEquals("zápas už skončil", k.zapas.odmitne(Tah.Bod(A)))
        assertEquals("zápas už skončil", k.zapas.odmitne(Tah.UkoncitZapas))
        // Volné sety rozhodnou sety, volné gemy gemy.
        val sety = novy(Pravidla(format = Format.VOLNE, volnaHraSety = true)).hraj("A".repeat(24) + "BBBB")
        assertEquals(Faze.GEM, sety.stav.faze)
        assertEquals(listOf(Udalost.ZapasSkoncil(A)), sety.tah(Tah.UkoncitZapas).udalosti)
        // Games reach 1:2 before the manual end, so B wins on games.
        assertEquals(B, novy(Pravidla(format = Format.VOLNE)).hraj("AAAABBBBBBBBK").stav.vitez)
    }

    @Test
    fun zpetVraciPredchoziStav() {
        assertEquals("není co vracet", novy().odmitne(Tah.Zpet))
        val pred = novy().hraj("AAA")
        // Undo restores the earlier state and history, yet the record keeps the undo move as Z.
        val zpet = pred.hraj("A").tah(Tah.Zpet)
        assertEquals(listOf(Udalost.BodVracen), zpet.udalosti)
        assertEquals(pred.stav, zpet.zapas.stav)
        assertEquals(pred.minule, zpet.zapas.minule)
        assertEquals(tahy("AAAAZ"), zpet.zapas.zaznam)
    }

    @Test
    fun volbaPodavajicihoZaBehu() {
        val z = novy(Pravidla(podaniVolitZaBehu = true))
        assertEquals(VolbaPodani.Kdokoli, z.stav.cekaNaPodavajiciho)
        // The first choice is free, so the second team's player 1 may take the serve.
        val b = z.tah(Tah.ZvolPodavajiciho(B, 1))
        assertEquals(listOf(Udalost.PodaniZmeneno(Podani(B, 1))), b.udalosti)
        assertEquals("na volbu podávajícího se nečeká", b.zapas.odmitne(Tah.ZvolPodavajiciho(B, 0)))
        // Once the game is over, the first team has to pick its server.
        val ceka = b.zapas.hraj("BBBB")
        assertEquals(VolbaPodani.ZTymu(A), ceka.stav.cekaNaPodavajiciho)
        assertEquals("teď volí druhý tým", ceka.odmitne(Tah.ZvolPodavajiciho(B, 0)))
        assertEquals("takový hráč v týmu není", ceka.odmitne(Tah.ZvolPodavajiciho(A, 2)))
        // Bod místo volby: podávající zůstává a tým už v setu nevolí.
        val bodem = ceka.hraj("A").stav
        assertNull(bodem.cekaNaPodavajiciho)
        assertEquals(Podani(A, 1), bodem.podani)
        // After A wins this game, the serve passes to B0 without a question, since both teams have
        // chosen in this set.
        val dalsi = ceka.hraj("AAAA").stav
        assertNull(dalsi.cekaNaPodavajiciho)
        assertEquals(Podani(B, 0), dalsi.podani)
        // Jednou za set: do konce setu se už neptá, v novém setu znovu.
        val set = novy(Pravidla(podaniVolitZaBehu = true))
        // 20 points are five games, still inside the first set. 24 points start a new set, and the
        // first team is asked again.
        assertNull(set.hraj("A".repeat(20)).stav.cekaNaPodavajiciho)
        assertEquals(VolbaPodani.ZTymu(A), set.hraj("A".repeat(24)).stav.cekaNaPodavajiciho)
    }

    @Test
    fun prohozeniStran() {
        val jeden = Engine.zaloz(Pravidla(), Tymy(Tym(Barva.BILA, listOf("Ola")), TYMY.b), Podani(A, 0))
        assertEquals("tým má jen jednoho hráče", jeden.odmitne(Tah.ProhodStranyHracu(A)))
        // Swapping the players of a team leaves the scoring state untouched but adds one undo
        // entry.
        val p = novy().tah(Tah.ProhodStranyHracu(B))
        assertEquals(novy().stav, p.zapas.stav)
        assertEquals(1, p.zapas.minule.size)
        // PO_SETU: po lichém gemu ne, po setu ano; NIKDY: ani po setu.
        val poSetu = novy(Pravidla(prohazovaniStran = ProhazovaniStran.PO_SETU))
        // Trace: one game keeps A on the left, a completed set swaps the sides, and under NIKDY
        // seven games do not swap them.
        assertEquals(A, poSetu.hraj("AAAA").stav.vlevoNaDispleji)
        assertEquals(B, poSetu.hraj("A".repeat(24)).stav.vlevoNaDispleji)
        assertEquals(A, novy(Pravidla(prohazovaniStran = ProhazovaniStran.NIKDY)).hraj("A".repeat(28)).stav.vlevoNaDispleji)
    }
}
