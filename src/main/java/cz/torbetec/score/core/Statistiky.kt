/*
 * Replays a match's recorded moves through Engine, starting from the saved initial setup, and
 * tallies serve and return statistics per set, per team and per player. For every accepted Bod
 * move it first reads the state before the move (server, receiver, game phase, break point), then
 * applies the move and turns the move's tag string, parsed by Rozhodci.rozebrat, into a one-point
 * Cisla increment. The increment is added to team pairs and to player maps keyed by the current
 * set. The set counter advances on a SetZiskan event. Side positions are tracked by flipping 0 and
 * 1 on ProhodStranyHracu moves.
 */
package cz.torbetec.score.core

/**
 * Počítání statistik zápasu. Čistá funkce nad tahy — projde je od začátku a
 * sčítá, co kdo a kdy udělal.
 */
object Statistiky {

    /** Hráč na kurtu: tým, pořadí v týmu a jméno. */
    data class Hrac(val tym: TymId, val poradi: Int, val jmeno: String)

    /**
     * Počty kolem podání a příjmu.
     *
     * Procenta se vždycky skládají ze dvou čísel zvlášť (vyhrané / celkem) a teprve
     * přes ně poměr. Procento prvního servisu jsou podání z prvního servisu dělená
     * **všemi** podáními, tedy 1. i 2. servis dohromady (`poPrvnimCelkem / podaniCelkem`).
     */
    data class Cisla(
        val esa: Int = 0,
        val dvojchyby: Int = 0,
        val poPrvnimVyhrane: Int = 0,
        val poPrvnimCelkem: Int = 0,
        val poDruhemVyhrane: Int = 0,
        val poDruhemCelkem: Int = 0,
        val brejkboluOdvraceno: Int = 0,
        val brejkboluCelkem: Int = 0,
        val gemuPodano: Int = 0,
        val gemuUhajeno: Int = 0,
        /** Kolik bodů hráč nebo tým přijímal. */
        val returnCelkem: Int = 0,
        val returnVyhrane: Int = 0,
    ) {
        /**
         * Adds field by field; spocti uses it both to accumulate one-point increments and to fold
         * set rows into the match total.
         */
        operator fun plus(d: Cisla) = Cisla(
            esa + d.esa,
            dvojchyby + d.dvojchyby,
            poPrvnimVyhrane + d.poPrvnimVyhrane,
            poPrvnimCelkem + d.poPrvnimCelkem,
            poDruhemVyhrane + d.poDruhemVyhrane,
            poDruhemCelkem + d.poDruhemCelkem,
            brejkboluOdvraceno + d.brejkboluOdvraceno,
            brejkboluCelkem + d.brejkboluCelkem,
            gemuPodano + d.gemuPodano,
            gemuUhajeno + d.gemuUhajeno,
            returnCelkem + d.returnCelkem,
            returnVyhrane + d.returnVyhrane,
        )

        /** Všechna podání dohromady — z obou servisů. */
        val podaniCelkem: Int get() = poPrvnimCelkem + poDruhemCelkem
        /**
         * Points won on serve, counting both first and second serve.
         */
        val bodyNaPodaniVyhrane: Int get() = poPrvnimVyhrane + poDruhemVyhrane

        /**
         * The denominator is all serve points, so 6 first-serve points out of 10 serve points
         * gives 60.
         */
        val prvniServisProcenta: Int? get() = procenta(poPrvnimCelkem, podaniCelkem)
        val poPrvnimProcenta: Int? get() = procenta(poPrvnimVyhrane, poPrvnimCelkem)
        val poDruhemProcenta: Int? get() = procenta(poDruhemVyhrane, poDruhemCelkem)
        val gemuUhajenoProcenta: Int? get() = procenta(gemuUhajeno, gemuPodano)
        val returnProcenta: Int? get() = procenta(returnVyhrane, returnCelkem)
        val bodyNaPodaniProcenta: Int? get() = procenta(bodyNaPodaniVyhrane, podaniCelkem)

        /**
         * True once the side has served or received at least one point; Sada.neco relies on it to
         * drop empty sets.
         */
        val neco: Boolean get() = podaniCelkem > 0 || returnCelkem > 0
        /** Jestli má smysl zobrazovat řádek rozhodčího — bez něj by byl ze samých nul. */
        val maRozhodciho: Boolean get() = esa > 0 || dvojchyby > 0 || poDruhemCelkem > 0

        /**
         * Rounds half up by adding half the whole before integer division: 1 of 8 gives (100 + 4)
         * / 8 = 13, and 2 of 3 gives 201 / 3 = 67. A zero whole gives null instead of dividing by
         * zero.
         */
        private fun procenta(cast: Int, celek: Int): Int? =
            if (celek == 0) null else (cast * 100 + celek / 2) / celek
    }

    /**
     * One result row: team A and team B numbers plus the per-player split.
     */
    data class Sada(
        /** Číslo sady, od jedné. Null = součet celého zápasu. */
        val set: Int?,
        val a: Cisla,
        val b: Cisla,
        /**
         * Stejná čísla rozpadlá na jednotlivce, klíč je konkrétní hráč.
         */
        val hraci: Map<Hrac, Cisla> = emptyMap(),
    ) {
        /**
         * A row counts only if either team served or received a point.
         */
        val neco: Boolean get() = a.neco || b.neco
        val maRozhodciho: Boolean get() = a.maRozhodciho || b.maRozhodciho
    }

    /**
     * Projde záznam tahů a vrátí statistiky po sadách.
     *
     * @param znacky značky k tahům podle pořadí, např. „eso“, „dvojchyba“ a podobně.
     */
    fun spocti(
        vychozi: Ulozeni.Vychozi,
        zaznam: List<Tah>,
        znacky: Map<Int, String> = emptyMap(),
    ): List<Sada> {
        // Reassigned after every accepted move, so at the top of each loop pass it holds the state
        // of the point about to be played.
        var zapas = Engine.zaloz(
            vychozi.pravidla, vychozi.tymy, vychozi.podani, vychozi.prvniHraci,
        )
        // Working copy, so flipping sides leaves vychozi.vpravo unchanged.
        val vpravoNyni = vychozi.vpravo.toMutableMap()

        // Keyed by set number; first is team A, second is team B.
        val soucty = mutableMapOf<Int, Pair<Cisla, Cisla>>()
        val hraciPoSadach = mutableMapOf<Int, MutableMap<Hrac, Cisla>>()
        val hraciCelkem = mutableMapOf<Hrac, Cisla>()
        // Sets are numbered from one. The counter is raised only after a point has been counted,
        // so the point that wins a set still belongs to that set.
        var aktualniSada = 1

        // Reads the current set's pair, or zeros if there is none yet, and adds the increment to
        // the side of the given team.
        fun pricti(tym: TymId, podil: Cisla) {
            val stary = soucty[aktualniSada] ?: (Cisla() to Cisla())
            soucty[aktualniSada] = if (tym == TymId.A) stary.copy(first = stary.first + podil)
                else stary.copy(second = stary.second + podil)
        }

        // Updates both the whole-match map and the current set's map for the player.
        fun prictiHraci(hrac: Hrac, podil: Cisla) {
            hraciCelkem[hrac] = (hraciCelkem[hrac] ?: Cisla()) + podil
            val poSade = hraciPoSadach.getOrPut(aktualniSada) { mutableMapOf() }
            poSade[hrac] = (poSade[hrac] ?: Cisla()) + podil
        }

        for (krok in Casy.kroky(zaznam)) {
            val tah = krok.tah
            if (tah is Tah.ProhodStranyHracu) {
                // Flips 0 and 1 only for a team whose side is known; a team absent from the map
                // stays absent.
                vpravoNyni[tah.tym]?.let { vpravoNyni[tah.tym] = 1 - it }
            }

            // Everything read here describes the point before it is applied; reading it after
            // Engine.proved would describe the next point.
            val stav = zapas.stav
            val podavajiciTym = stav.podani.tym
            val podavajici = podavajici(stav)
            val prijemce = prijemce(stav, vpravoNyni)
            val zacalaGemem = stav.faze == Faze.GEM
            val brejkboluPred = jeBrejkbol(zapas, podavajiciTym)

            val vysledek = Engine.proved(zapas, krok.tah)
            // Rejected moves change neither zapas nor any counter.
            if (vysledek !is Vysledek.Prijato) continue
            zapas = vysledek.zapas

            // Only points are counted; other accepted moves only advance the state.
            if (tah !is Tah.Bod) continue
            // Tags are looked up by the move's position; a missing tag becomes an empty string.
            val d = znacky[krok.poradi].orEmpty()
            val party = Rozhodci.rozebrat(d)

            // A double fault counts as a second-serve point even without the 2p tag.
            val druhaSance = Rozhodci.DRUHE_PODANI in party || Rozhodci.DVOJCHYBA in party

            val primy = !druhaSance
            // Bod získal tým, který podával.
            val vyhralPodavajici = tah.tym == podavajiciTym

            // A break point is saved only when the point before it was a break point and the
            // server won it.
            val odvracena = brejkboluPred && vyhralPodavajici
            // A service game is counted once, on the point that ends it, and only while the phase
            // is GEM. It counts as held when the server won that last point.
            val gemZiskan = zacalaGemem && vysledek.udalosti.any { it is Udalost.GemZiskan }

            val podil = Cisla(
                esa = if (Rozhodci.ESO in party) 1 else 0,
                dvojchyby = if (Rozhodci.DVOJCHYBA in party) 1 else 0,
                poPrvnimVyhrane = if (primy && vyhralPodavajici) 1 else 0,
                poPrvnimCelkem = if (primy) 1 else 0,
                poDruhemVyhrane = if (druhaSance && vyhralPodavajici) 1 else 0,
                poDruhemCelkem = if (druhaSance) 1 else 0,
                brejkboluOdvraceno = if (odvracena) 1 else 0,
                brejkboluCelkem = if (brejkboluPred) 1 else 0,
                gemuPodano = if (gemZiskan) 1 else 0,
                gemuUhajeno = if (gemZiskan && vyhralPodavajici) 1 else 0,
            )
            pricti(podavajiciTym, podil)

            val podilPrijemce = Cisla(
                returnCelkem = 1,
                returnVyhrane = if (!vyhralPodavajici) 1 else 0,
            )
            // The receiving team always gets one return point, won exactly when the server lost
            // it.
            pricti(podavajiciTym.druhy, podilPrijemce)

            // Totéž rozpadlé na jednotlivé hráče.
            prictiHraci(podavajici, podil)
            // When the receiver is unknown (side not known, deciding point, finished match), the
            // return point still counts for the team but not for any player.
            prijemce?.let {
                hraciCelkem[it] = (hraciCelkem[it] ?: Cisla()) + podilPrijemce
                hraciPoSadach.getOrPut(aktualniSada) { mutableMapOf() }[it] =
                    (hraciPoSadach[aktualniSada]?.get(it) ?: Cisla()) + podilPrijemce
            }

            if (vysledek.udalosti.any { it is Udalost.SetZiskan }) aktualniSada++
        }

        // Set rows in set order, without sets in which no point was served or received.
        val poSadach = soucty.entries.sortedBy { it.key }.map { (set, dvojice) ->
            Sada(set, dvojice.first, dvojice.second, hraciPoSadach[set].orEmpty())
        }.filter { it.neco }

        // With no counted point there is no total row either.
        if (poSadach.isEmpty()) return emptyList()

        // Team totals are summed from the filtered set rows; player totals come from hraciCelkem,
        // which accumulated every point.
        val celkem = Sada(
            null,
            poSadach.fold(Cisla()) { acc, s -> acc + s.a },
            poSadach.fold(Cisla()) { acc, s -> acc + s.b },
            hraciCelkem,
        )
        // Rozpad po sadách přidáváme za souhrn až od dvou sad.
        return if (poSadach.size < 2) listOf(celkem) else listOf(celkem) + poSadach
    }

    /**
     * Zda by bod pro soupeře podávajícího ukončil gem, tedy zda jde o brejkbol.
     */
    private fun jeBrejkbol(zapas: Zapas, podavajici: TymId): Boolean {
        // Tries the receiving team's point on the current state and keeps only the answer. It is a
        // break point when that point would be accepted and end the game.
        val odpoved = Engine.proved(zapas, Tah.Bod(podavajici.druhy))
        return odpoved is Vysledek.Prijato && odpoved.udalosti.any { it is Udalost.GemZiskan }
    }

    /**
     * Kdo je v každém týmu právě vpravo, po všech prohozech stran v záznamu.
     */
    fun vpravoTed(vychozi: Ulozeni.Vychozi, zaznam: List<Tah>): Map<TymId, Int> {
        // Applies the same flips as spocti, but without replaying the engine.
        val vpravo = vychozi.vpravo.toMutableMap()
        for (krok in Casy.kroky(zaznam)) {
            (krok.tah as? Tah.ProhodStranyHracu)?.let { vpravo[it.tym]?.let { s -> vpravo[it.tym] = 1 - s } }
        }
        return vpravo
    }

    /**
     * Kdo přijímá příští bod, nebo null, když to nejde určit.
     */
    internal fun prijemce(stav: StavZapasu, vpravo: Map<TymId, Int>): Hrac? {
        // A finished match has no next receiver.
        if (stav.faze == Faze.KONEC) return null
        // The receiving team is the one that does not serve.
        val prijimajici = stav.podani.tym.druhy
        val tym = stav.tymy[prijimajici]

        // Without a known side, or on a deciding point, the receiver is not determined.
        if (prijimajici !in vpravo || rozhoduje(stav)) return null

        // In singles, there is only one player of the team on the court.
        if (tym.hraci.size < 2) return Hrac(prijimajici, 0, tym.hraci[0])

        // The stored side must be a valid player index, otherwise the receiver is unknown.
        val polevpravo = vpravo.getValue(prijimajici)
            .takeIf { it in tym.hraci.indices } ?: return null
        // The receiving player alternates with every point of the game.
        val dilBodu = stav.body.soucet % 2
        // Example: the right-side player has index 1 and 3 points have been played, so the sum is
        // odd and index 0 receives.
        val poradi = if (dilBodu == 0) polevpravo else 1 - polevpravo
        return Hrac(prijimajici, poradi, tym.hraci[poradi])
    }

    /** Zda se právě hraje rozhodující bod. */
    private fun rozhoduje(stav: StavZapasu): Boolean = when {
        stav.rozhodujiciBod -> true
        // Outside the GEM phase only the explicit rozhodujiciBod flag can make a point deciding.
        stav.faze != Faze.GEM -> false
        else -> {
            val b = stav.body
            // Deuce needs both scores equal and at least 3, e.g. 3:3 or 4:4.
            if (b.a < 3 || b.a != b.b) {
                false
            } else when (stav.pravidla.shoda) {
                // A golden point decides at the first deuce; advantage scoring never decides.
                Shoda.GOLDEN_POINT -> true
                Shoda.VYHODA -> false
                // Rozhoduje až po dvou promarněných výhodách.
                Shoda.STAR_POINT -> stav.promarneneVyhody >= 2
            }
        }
    }

    private fun podavajici(stav: StavZapasu): Hrac {
        val tym = stav.tymy[stav.podani.tym]
        val poradi = stav.podani.hrac
        // Falls back to the first player, then to the team colour name, so a name is always
        // produced.
        val jmeno = tym.hraci.getOrNull(poradi) ?: tym.hraci.firstOrNull() ?: tym.barva.name
        return Hrac(stav.podani.tym, poradi, jmeno)
    }
}
