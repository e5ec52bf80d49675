/*
 * Implements a padel scoring state machine as pure functions: `proved` sends each move (`Tah`) to
 * a handler that reads the current `Zapas` and returns a `Vysledek`. That result is either a
 * rejection with a Czech message, or the new `Zapas` with the events the move caused. Every
 * accepted move appends the previous `StavZapasu` to `minule` and the move to `zaznam`, which is
 * how `Zpet` can step back. A point flows from `bod` through the phase handler for a game,
 * tie-break or Americano, then through `poGemu` and `poSetu`. `predejPodani`, `prohodStranyPoGemu`
 * and `prohod` update the server and the display side along the way. Timed play goes through
 * `konecCasu`, `rozhodniPoCase` and a deciding point.
 */
package cz.torbetec.score.core

import kotlin.math.abs

/**
 * Herní automat. Čistá funkce `(Zapas, Tah) → Vysledek` — žádné I/O, žádný stav
 * uvnitř enginu.
 */
object Engine {

    /** Založí nový zápas. */
    fun zaloz(
        pravidla: Pravidla,
        tymy: Tymy,
        zacinaPodavat: Podani,
        prvniHraci: Map<TymId, Int> = emptyMap(),
    ): Zapas {
        // The opening phase is chosen from the rules. For example, with `viteznychSetu` = 1 and a
        // super tie-break replacing the deciding set, the check sees 0:0 sets as 0 == 1 − 1 for
        // both teams, so the match starts straight in a super tie-break.
        val faze = when {
            pravidla.format == Format.AMERICANO -> Faze.AMERICANO
            jeSuperTieBreakSet(pravidla, sety = SetSkore(0, 0)) -> Faze.SUPER_TIE_BREAK
            else -> Faze.GEM
        }
        // The serving team's next player is the successor of the starting server. The other team
        // starts from its chosen first player, or 0. When the server is chosen during play, no
        // team counts as having chosen and either may choose first. Otherwise both teams count as
        // chosen, so `predejPodani` never asks.
        val stav = StavZapasu(
            pravidla = pravidla,
            tymy = tymy,
            podani = zacinaPodavat,
            pristiHrac = mapOf(
                TymId.A to if (zacinaPodavat.tym == TymId.A) dalsi(tymy.a, zacinaPodavat.hrac) else (prvniHraci[TymId.A] ?: 0),
                TymId.B to if (zacinaPodavat.tym == TymId.B) dalsi(tymy.b, zacinaPodavat.hrac) else (prvniHraci[TymId.B] ?: 0),
            ),
            dohraneSety = emptyList(),
            gemy = SetSkore(0, 0),
            body = SetSkore(0, 0),
            promarneneVyhody = 0,
            zvolenoVSetu = if (pravidla.podaniVolitZaBehu) emptySet() else setOf(TymId.A, TymId.B),
            cekaNaPodavajiciho = if (pravidla.podaniVolitZaBehu) VolbaPodani.Kdokoli else null,
            faze = faze,
            vlevoNaDispleji = TymId.A,
        )
        return Zapas(stav)
    }

    /** Aplikuje jeden tah. */
    fun proved(zapas: Zapas, tah: Tah): Vysledek = when (tah) {
        is Tah.Bod -> bod(zapas, tah.tym)
        is Tah.ZvolPodavajiciho -> zvol(zapas, tah)
        is Tah.ZvolTieBreak -> zvolTieBreak(zapas, tah)
        Tah.Zpet -> zpet(zapas)
        Tah.UkoncitZapas -> ukonci(zapas)
        Tah.KonecCasu -> konecCasu(zapas)
        is Tah.ProhodStranyHracu -> prohodStranyHracu(zapas, tah)
    }

    /** Ruční prohození hráčů uvnitř týmu — před zápasem i v jeho průběhu. */
    private fun prohodStranyHracu(zapas: Zapas, tah: Tah.ProhodStranyHracu): Vysledek {
        // Unlike the other handlers, the finished check comes before anything else here, so a
        // finished match is rejected even for a valid team.
        val stav = zapas.stav
        if (stav.faze == Faze.KONEC) return Vysledek.Odmitnuto("zápas už skončil")
        if (stav.tymy[tah.tym].hraci.size < 2) return Vysledek.Odmitnuto("tým má jen jednoho hráče")
        // The state is pushed unchanged. The swap exists only as an entry in `zaznam`, and the
        // duplicated snapshot in `minule` lets one `Zpet` remove it as a single step.
        return Vysledek.Prijato(
            zapas = Zapas(
                stav = stav,
                minule = zapas.minule + stav,
                zaznam = zapas.zaznam + tah,
            ),
            udalosti = emptyList(),
        )
    }

    private fun konecCasu(zapas: Zapas): Vysledek {
        val stav = zapas.stav
        if (stav.faze == Faze.KONEC) return Vysledek.Odmitnuto("zápas už skončil")
        // The three guards let time run out only once, and only in a timed, unfinished match.
        if (!stav.pravidla.naCas) return Vysledek.Odmitnuto("zápas se nehraje na čas")
        if (stav.poCase) return Vysledek.Odmitnuto("čas už vypršel")

        val udalosti = mutableListOf<Udalost>(Udalost.CasVyprsel)
        // Three cases apply. Americano is decided by points. A game in progress with gems at most
        // one apart, such as 3:2 with points 1:0, is still played out and only `poCase` is set,
        // which makes a second `KonecCasu` rejected. Otherwise, for example at 4:2 gems, the
        // points are dropped and the gems decide.
        val novy = when {
            stav.pravidla.format == Format.AMERICANO -> rozhodniPoCase(stav, stav.body, udalosti)

            // Rozehraný gem při gemech lišících se nejvýš o jeden se ještě dohrává.
            stav.body.soucet > 0 && abs(stav.gemy.a - stav.gemy.b) <= 1 ->
                stav.copy(dohravaSePoCase = true)

            // Jinak rozhodnou gemy, rozehrané body se zahodí.
            else -> rozhodniPoCase(
                stav.copy(body = SetSkore(0, 0), promarneneVyhody = 0),
                skore = stav.gemy,
                udalosti = udalosti,
            )
        }
        return Vysledek.Prijato(
            zapas = Zapas(
                stav = novy,
                minule = zapas.minule + stav,
                zaznam = zapas.zaznam + Tah.KonecCasu,
            ),
            udalosti = udalosti,
        )
    }

    /** Rozhodne podle [skore], kdo vyhrál — u Americana podle bodů, jinak podle gemů. */
    private fun rozhodniPoCase(
        stav: StavZapasu,
        skore: SetSkore,
        udalosti: MutableList<Udalost>,
    ): StavZapasu {
        // A tie, for example 5:5 gems, ends nothing. It sets `rozhodujiciBod`, so the next `bod`
        // goes to `poRozhodujicimBodu` instead of the phase handler.
        val vitez = when {
            skore.a > skore.b -> TymId.A
            skore.b > skore.a -> TymId.B
            else -> null // remíza — hraje se rozhodující bod
        }
        return if (vitez == null) {
            udalosti.add(Udalost.RozhodujiciBod)
            stav.copy(dohravaSePoCase = false, rozhodujiciBod = true)
        } else {
            skonciPoCase(stav, vitez, udalosti)
        }
    }

    /** Rozhodující bod po vypršení času rozhodl zápas. */
    private fun poRozhodujicimBodu(
        stav: StavZapasu,
        tym: TymId,
        udalosti: MutableList<Udalost>,
    ): StavZapasu {
        // V Americanu se gemy nepočítají.
        val s = if (stav.pravidla.format == Format.AMERICANO) stav else {
            // Outside Americano the deciding point is booked as a gem, so a 5:5 set is recorded as
            // 6:5 for the scorer before the match ends.
            udalosti.add(Udalost.GemZiskan(tym))
            stav.copy(gemy = stav.gemy.s(tym, stav.gemy[tym] + 1), body = SetSkore(0, 0))
        }
        return skonciPoCase(s, tym, udalosti)
    }

    private fun skonciPoCase(
        stav: StavZapasu,
        vitez: TymId,
        udalosti: MutableList<Udalost>,
    ): StavZapasu {
        if (stav.pravidla.format == Format.AMERICANO) {
            udalosti.add(Udalost.KoloSkoncilo(vitez))
        }
        udalosti.add(Udalost.ZapasSkoncil(vitez))
        // Ending clears any pending server choice and both time flags, so a finished state carries
        // no open prompt.
        return stav.copy(
            faze = Faze.KONEC,
            vitez = vitez,
            cekaNaPodavajiciho = null,
            dohravaSePoCase = false,
            rozhodujiciBod = false,
        )
    }

    private fun ukonci(zapas: Zapas): Vysledek {
        val stav = zapas.stav
        if (stav.faze == Faze.KONEC) return Vysledek.Odmitnuto("zápas už skončil")
        // Vítěze lze určit jen u volných setů nebo volných gemů.
        val score = when {
            // With free sets the set count decides. With free gems the current gems decide. In
            // every other format the score is null.
            stav.pravidla.volnaSety -> stav.ziskaneSety
            stav.pravidla.volnaGemy -> stav.gemy
            else -> null
        }
        // A tie, or a format without a score, ends the match with a null winner and no
        // `ZapasSkoncil` event.
        val vitez = score?.let {
            when {
                it.a > it.b -> TymId.A
                it.b > it.a -> TymId.B
                else -> null
            }
        }
        val udalosti = if (vitez != null) listOf(Udalost.ZapasSkoncil(vitez)) else emptyList()
        return Vysledek.Prijato(
            zapas = zapas.copy(
                stav = stav.copy(faze = Faze.KONEC, vitez = vitez, cekaNaPodavajiciho = null, cekaNaVolbuTieBreaku = false),
                minule = zapas.minule + stav,
                zaznam = zapas.zaznam + Tah.UkoncitZapas,
            ),
            udalosti = udalosti,
        )
    }

    private fun zvol(zapas: Zapas, tah: Tah.ZvolPodavajiciho): Vysledek {
        val stav = zapas.stav
        // The check for a pending choice comes before the finished check, so a finished match
        // whose choice was cleared gets the "nothing is awaited" message.
        val ceka = stav.cekaNaPodavajiciho
            ?: return Vysledek.Odmitnuto("na volbu podávajícího se nečeká")
        if (stav.faze == Faze.KONEC) return Vysledek.Odmitnuto("zápas už skončil")
        // `ZTymu` restricts the choice to one team. `Kdokoli`, set at the start, lets either team
        // choose.
        if (ceka is VolbaPodani.ZTymu && ceka.tym != tah.tym) {
            return Vysledek.Odmitnuto("teď volí druhý tým")
        }
        if (tah.hrac !in stav.tymy[tah.tym].hraci.indices) {
            return Vysledek.Odmitnuto("takový hráč v týmu není")
        }

        val nove = Podani(tah.tym, tah.hrac)
        // The chosen player serves and the team's rotation restarts from his successor. Marking
        // the team in `zvolenoVSetu` stops `predejPodani` from asking it again in this set.
        val novy = stav.copy(
            podani = nove,
            pristiHrac = stav.pristiHrac + (tah.tym to dalsi(stav.tymy[tah.tym], tah.hrac)),
            cekaNaPodavajiciho = null,
            zvolenoVSetu = stav.zvolenoVSetu + tah.tym,
        )
        return Vysledek.Prijato(
            zapas = zapas.copy(stav = novy, minule = zapas.minule + stav, zaznam = zapas.zaznam + tah),
            udalosti = listOf(Udalost.PodaniZmeneno(nove)),
        )
    }

    private fun zpet(zapas: Zapas): Vysledek {
        // Undo pops the last snapshot; with an empty history there is nothing to restore.
        val predchozi = zapas.minule.lastOrNull()
            ?: return Vysledek.Odmitnuto("není co vracet")
        // `zaznam` grows with `Zpet` rather than shrinking, so the log keeps both the undone move
        // and the undo.
        return Vysledek.Prijato(
            zapas = Zapas(
                stav = predchozi,
                minule = zapas.minule.dropLast(1),
                zaznam = zapas.zaznam + Tah.Zpet,
            ),
            udalosti = listOf(Udalost.BodVracen),
        )
    }

    private fun bod(zapas: Zapas, tym: TymId): Vysledek {
        val predBodem = zapas.stav
        if (predBodem.faze == Faze.KONEC) return Vysledek.Odmitnuto("zápas už skončil")

        val udalosti = mutableListOf<Udalost>(Udalost.BodPripsan(tym))
        // Čekalo se na volbu tie-breaku — bodem tie-break začíná.
        val poVolbe = if (predBodem.cekaNaVolbuTieBreaku) {
            udalosti.add(Udalost.TieBreak)
            predBodem.copy(faze = Faze.TIE_BREAK, cekaNaVolbuTieBreaku = false)
        } else {
            predBodem
        }

        val zaBodem = poVolbe.copy(body = poVolbe.body.s(tym, poVolbe.body[tym] + 1))

        // Bod místo volby podávajícího — podávající zůstává a tým už v setu nevolí.
        val ciste = if (poVolbe.cekaNaPodavajiciho != null) {
            zaBodem.copy(cekaNaPodavajiciho = null, zvolenoVSetu = zaBodem.zvolenoVSetu + poVolbe.podani.tym)
        } else {
            zaBodem
        }

        // A pending deciding point overrides the phase, so the next point ends the match whatever
        // the phase is.
        val novy = when {
            poVolbe.rozhodujiciBod -> poRozhodujicimBodu(ciste, tym, udalosti)
            else -> when (poVolbe.faze) {
                Faze.GEM -> poBoduVGemu(poVolbe, ciste, tym, udalosti)
                Faze.TIE_BREAK, Faze.SUPER_TIE_BREAK -> poBoduVTieBreaku(poVolbe, ciste, tym, udalosti)
                Faze.AMERICANO -> poBoduVAmericanu(ciste, udalosti)
                Faze.KONEC -> ciste
            }
        }
        // History stores `predBodem`, the state before the implicit tie-break or server choice, so
        // one undo reverts those too.
        return Vysledek.Prijato(
            zapas = Zapas(stav = novy, minule = zapas.minule + predBodem, zaznam = zapas.zaznam + Tah.Bod(tym)),
            udalosti = udalosti,
        )
    }

    private fun zvolTieBreak(zapas: Zapas, tah: Tah.ZvolTieBreak): Vysledek {
        val stav = zapas.stav
        if (!stav.cekaNaVolbuTieBreaku) return Vysledek.Odmitnuto("na volbu tie-breaku se nečeká")
        val udalosti = mutableListOf<Udalost>()
        // Declining the tie-break keeps the `GEM` phase and sets `bezTieBreakuVSetu`, so the rest of
        // the set is played to a two-game lead.
        val novy = if (tah.tieBreak) {
            udalosti.add(Udalost.TieBreak)
            stav.copy(faze = Faze.TIE_BREAK, cekaNaVolbuTieBreaku = false)
        } else {
            stav.copy(cekaNaVolbuTieBreaku = false, bezTieBreakuVSetu = true)
        }
        return Vysledek.Prijato(
            zapas = zapas.copy(stav = novy, minule = zapas.minule + stav, zaznam = zapas.zaznam + tah),
            udalosti = udalosti,
        )
    }

    // ── Vnitřní logika ──────────────────────────────────────────────────

    private fun poBoduVGemu(
        puvodni: StavZapasu,
        stav: StavZapasu,
        tym: TymId,
        udalosti: MutableList<Udalost>,
    ): StavZapasu {
        val aP = stav.body.a
        val bP = stav.body.b

        // Vyrovnání ze stavu výhody je promarněná výhoda.
        val vAd = puvodni.body.a >= 3 && puvodni.body.b >= 3
        val dec = vAd && abs(puvodni.body.a - puvodni.body.b) == 1
        val remizaTvoje = stav.body[tym] == stav.body[tym.druhy]
        val promarneny = stav.promarneneVyhody + if (dec && remizaTvoje) 1 else 0
        val odBodu = stav.copy(promarneneVyhody = promarneny)

        // The winner check already uses the counter including this point, so the Star Point rule
        // applies from the deuce that reached two lost advantages.
        val vitez = vitezGemu(aP, bP, stav.pravidla.shoda, promarneny)
        if (vitez != null) {
            udalosti.add(Udalost.GemZiskan(vitez))
            return poGemu(odBodu, vitez, udalosti)
        }

        // Hlášení shody, výhody a Star Pointu.
        if (odBodu.body[tym] >= 3 && odBodu.body[tym.druhy] >= 3) {
            if (odBodu.body[tym] == odBodu.body[tym.druhy]) {
                udalosti.add(Udalost.Shoda)
                if (odBodu.pravidla.shoda == Shoda.STAR_POINT &&
                    promarneny >= 2
                ) udalosti.add(Udalost.StarPoint)
            } else if (odBodu.body[tym] > odBodu.body[tym.druhy]) {
                udalosti.add(Udalost.Vyhoda(tym))
            }
        }
        return odBodu
    }

    /**
     * Vrátí vítěze gemu při stavu bodů [a]:[b], nebo null, pokud gem pokračuje.
     */
    internal fun vitezGemu(a: Int, b: Int, shoda: Shoda, promarneneVyhody: Int): TymId? {
        // `hi` < 4 means nobody has gone past 40. The leader wins on a two-point lead: 4:2 goes to
        // A, while 4:3 continues under `VYHODA`. Under `GOLDEN_POINT` 4:3 already wins. Under
        // `STAR_POINT` with two lost advantages, a one-point lead such as 6:5 wins.
        val x = if (a > b) TymId.A else TymId.B
        val hi = maxOf(a, b)
        val lo = minOf(a, b)
        if (hi < 4) return null
        if (a == b) return null
        when (shoda) {
            Shoda.VYHODA -> Unit
            // Při shodě rozhoduje jediný bod.
            Shoda.GOLDEN_POINT -> if (lo >= 3) return x
            // Po dvou promarněných výhodách rozhoduje jediný bod.
            Shoda.STAR_POINT -> if (lo >= 3 && promarneneVyhody >= 2) return x
        }
        return if (hi - lo >= 2) x else null
    }

    private fun poGemu(stav: StavZapasu, vitez: TymId, udalosti: MutableList<Udalost>): StavZapasu {
        // The gem goes to the winner, and points and the lost-advantage counter restart for the
        // next game.
        val gemy = stav.gemy.s(vitez, stav.gemy[vitez] + 1)
        val s = stav.copy(gemy = gemy, body = SetSkore(0, 0), promarneneVyhody = 0)

        // Zápas na čas po uplynutí času rozhodne stav gemů po dohraném gemu.
        if (s.dohravaSePoCase) {
            // After a timed match's time has run out, the first completed game decides the whole
            // match by gems, for example 7:6 ends it for the leader. A tie gives a deciding point,
            // and play carries on with the serve handover and side change.
            val rozhodnuto = rozhodniPoCase(s, skore = gemy, udalosti = udalosti)
            if (rozhodnuto.faze == Faze.KONEC) return rozhodnuto
            return prohodStranyPoGemu(predejPodani(rozhodnuto, udalosti), udalosti)
        }

        // The set is checked before the 6:6 case, so 7:6 after a tie-break or 6:4 ends the set
        // first.
        val vitezSetu = vitezSetu(gemy, s.pravidla, s.bezTieBreakuVSetu)
        if (vitezSetu != null) return poSetu(s, vitezSetu, udalosti)

        // Při 6:6 začíná tie-break, nebo se na něj obsluha zeptá.
        var pripraveno = s
        // At 6:6 a tie-break starts, unless gems are free or the set is played without one. With
        // `ptatSeNaTieBreak` the phase stays `GEM` and the operator is asked first.
        if (gemy.a == 6 && gemy.b == 6 && !s.pravidla.volnaGemy &&
            !s.bezTieBreakuVSetu
        ) {
            if (s.pravidla.ptatSeNaTieBreak) {
                pripraveno = s.copy(cekaNaVolbuTieBreaku = true)
            } else {
                pripraveno = s.copy(faze = Faze.TIE_BREAK)
                udalosti.add(Udalost.TieBreak)
            }
        }
        // The serve passes after every game, and sides are then checked against the new gem total.
        return prohodStranyPoGemu(predejPodani(pripraveno, udalosti), udalosti)
    }

    /** Vítěz setu podle gemů, nebo null, pokud set pokračuje. */
    private fun vitezSetu(gemy: SetSkore, pravidla: Pravidla, bezTieBreaku: Boolean = false): TymId? {
        // With free gems no gem score ever ends a set.
        if (pravidla.volnaGemy) return null
        val vitez = if (gemy.a > gemy.b) TymId.A else TymId.B
        val hi = maxOf(gemy.a, gemy.b)
        val lo = minOf(gemy.a, gemy.b)
        if (gemy.a == gemy.b) return null
        if (bezTieBreaku) {
            // Bez tie-breaku se hraje na rozdíl dvou gemů.
            if (hi < 6 || hi - lo < 2) return null
        } else if (!((hi == 6 && lo <= 4) || (hi == 7 && (lo == 5 || lo == 6)))) {
            return null
        }
        return vitez
    }

    private fun poBoduVTieBreaku(
        puvodni: StavZapasu,
        stav: StavZapasu,
        tym: TymId,
        udalosti: MutableList<Udalost>,
    ): StavZapasu {
        // A super tie-break and a normal tie-break use separate targets from the rules.
        val cil = if (stav.faze == Faze.SUPER_TIE_BREAK) stav.pravidla.superTieBreakDo else stav.pravidla.tieBreakDo
        val moje = stav.body[tym]
        val jejich = stav.body[tym.druhy]
        // The winner needs the target and a two-point lead: with a target of 7, 7:5 wins, 7:6
        // continues and 8:6 wins. Otherwise the serve passes after the 1st, 3rd, 5th and later odd
        // points.
        if (moje >= cil && moje - jejich >= 2) {
            // Super tie-break se zapisuje jako set 1:0.
            val gemy = if (stav.faze == Faze.SUPER_TIE_BREAK) {
                // A super tie-break is booked as a 1:0 set whatever the points were. A normal
                // tie-break adds one gem, so 6:6 becomes 7:6.
                SetSkore(0, 0).s(tym, 1)
            } else {
                stav.gemy.s(tym, stav.gemy[tym] + 1)
            }
            udalosti.add(Udalost.GemZiskan(tym))
            // The serve goes back to the team that served the tie-break's first point, so the next
            // set opens with the team that received it. After N points the serve has passed
            // N / 2 times. A match ended here keeps the last point's server.
            val prvni = if ((stav.body.soucet / 2) % 2 == 1) stav.podani.tym.druhy else stav.podani.tym
            val poTieBreaku = poSetu(
                stav.copy(gemy = gemy, body = SetSkore(0, 0), promarneneVyhody = 0, podani = stav.podani.copy(tym = prvni)),
                tym,
                udalosti,
            )
            return if (poTieBreaku.faze == Faze.KONEC) poTieBreaku.copy(podani = stav.podani) else poTieBreaku
        }
        // Podání se mění po lichém počtu odehraných bodů.
        return if (stav.body.soucet % 2 == 1) predejPodani(stav, udalosti) else stav
    }

    /**
     * Bod v Americanu: kolo končí po [Pravidla.americanoDo] bodech, podání se předává
     * po [Pravidla.americanoPodaniPo] bodech.
     */
    private fun poBoduVAmericanu(stav: StavZapasu, udalosti: MutableList<Udalost>): StavZapasu {
        val bodu = stav.body.soucet
        val cil = stav.pravidla.americanoDo

        // Při hře na čas kolo neukončí počet bodů, ale konec času.
        if (!stav.pravidla.naCas && bodu >= cil) {
            val vitez = when {
                stav.body.a > stav.body.b -> TymId.A
                stav.body.b > stav.body.a -> TymId.B
                else -> null
            }
            // A tied round, for example 12:12, still ends the match, but with a null winner and no
            // `ZapasSkoncil` event.
            udalosti.add(Udalost.KoloSkoncilo(vitez))
            if (vitez != null) udalosti.add(Udalost.ZapasSkoncil(vitez))
            return stav.copy(faze = Faze.KONEC, vitez = vitez)
        }

        // `coerceAtLeast(1)` keeps the modulo from dividing by zero. With `americanoPodaniPo` = 4,
        // the serve passes after the 4th, 8th and later points.
        return if (bodu % stav.pravidla.americanoPodaniPo.coerceAtLeast(1) == 0) {
            predejPodani(stav, udalosti)
        } else {
            stav
        }
    }

    private fun poSetu(stav: StavZapasu, vitez: TymId, udalosti: MutableList<Udalost>): StavZapasu {
        udalosti.add(Udalost.SetZiskan(vitez))
        // The finished set's gems are appended to `dohraneSety`, and every per-set flag is reset
        // for the next set.
        val z = stav.copy(
            dohraneSety = stav.dohraneSety + stav.gemy,
            gemy = SetSkore(0, 0),
            body = SetSkore(0, 0),
            promarneneVyhody = 0,
            faze = Faze.GEM,
            cekaNaVolbuTieBreaku = false,
            bezTieBreakuVSetu = false,
            dohravaSePoCase = false,
        )

        val sety = z.ziskaneSety
        // Volné sety zápas samy neukončí.
        if (!z.pravidla.volnaSety && sety[vitez] >= z.pravidla.viteznychSetu) {
            udalosti.add(Udalost.ZapasSkoncil(vitez))
            return z.copy(faze = Faze.KONEC, vitez = vitez)
        }

        // With two sets to win and sets at 1:1, the deciding set becomes a super tie-break.
        val proNovySet = if (jeSuperTieBreakSet(z.pravidla, sety)) {
            udalosti.add(Udalost.SuperTieBreak)
            z.copy(faze = Faze.SUPER_TIE_BREAK)
        } else {
            z
        }

        // V novém setu si podávajícího volí oba týmy znovu.
        val poPredani = predejPodani(
            if (proNovySet.pravidla.podaniVolitZaBehu) proNovySet.copy(zvolenoVSetu = emptySet()) else proNovySet,
            udalosti,
        )
        // Any rule other than `NIKDY` changes sides after every set. Odd-game changes within a set
        // come from `prohodStranyPoGemu`.
        return if (poPredani.pravidla.prohazovaniStran != ProhazovaniStran.NIKDY) {
            prohod(poPredani, udalosti)
        } else {
            poPredani
        }
    }

    /**
     * Rozhodující set se hraje jako super tie-break.
     */
    private fun jeSuperTieBreakSet(pravidla: Pravidla, sety: SetSkore): Boolean =
        pravidla.format != Format.VOLNE && pravidla.superTieBreakMistoRozhodujiciho &&
            sety.a == pravidla.viteznychSetu - 1 &&
            sety.b == pravidla.viteznychSetu - 1

    /**
     * Rotation wraps around, so in a two-player team player 1 is followed by player 0.
     */
    private fun dalsi(tym: Tym, hrac: Int): Int = (hrac + 1) % tym.hraci.size

    /**
     * Předá podání druhému týmu, jeho příštímu hráči na řadě.
     */
    private fun predejPodani(stav: StavZapasu, udalosti: MutableList<Udalost>): StavZapasu {
        val komu = stav.podani.tym.druhy
        // Index hráče nesmí přesáhnout velikost týmu.
        val hrac = stav.pristiHrac.getValue(komu).coerceAtMost(stav.tymy[komu].hraci.size - 1)
        val nove = Podani(komu, hrac)
        udalosti.add(Udalost.PodaniZmeneno(nove))
        // The new server's successor is stored, so the next handover to this team continues the
        // rotation.
        val novy = stav.copy(
            podani = nove,
            pristiHrac = stav.pristiHrac + (komu to dalsi(stav.tymy[komu], hrac)),
        )
        // Tým, který v setu ještě nevolil, si podávajícího zvolí.
        return if (stav.pravidla.podaniVolitZaBehu && komu !in stav.zvolenoVSetu) {
            novy.copy(cekaNaPodavajiciho = VolbaPodani.ZTymu(komu))
        } else {
            novy
        }
    }

    private fun prohodStranyPoGemu(stav: StavZapasu, udalosti: MutableList<Udalost>): StavZapasu {
        // Sides change only in the `GEM` phase, so not when a tie-break has just started. This
        // also requires the odd-game rule and an odd gem total such as 1, 3 or 5.
        if (
            stav.faze != Faze.GEM ||
            stav.pravidla.prohazovaniStran != ProhazovaniStran.PO_LICHYCH_GEMECH ||
            stav.gemy.soucet % 2 == 0
        ) {
            return stav
        }
        return prohod(stav, udalosti)
    }

    private fun prohod(stav: StavZapasu, udalosti: MutableList<Udalost>): StavZapasu {
        // Only the team shown on the left of the display is flipped; the score itself is
        // untouched.
        udalosti.add(Udalost.StranyProhozeny)
        return stav.copy(vlevoNaDispleji = stav.vlevoNaDispleji.druhy)
    }
}
