/*
 * Replays a recorded move list from the saved starting state through Engine.proved and groups the
 * accepted point moves into per-game records. sestav carries the current match state and per-game
 * accumulators (scores, markers, duration, tie-break server pairs), and flushes them into a Gem
 * whenever a move raises GemZiskan. Helper functions label each point with a score and probe the
 * next point for both teams to mark break, set or match points. Rejected moves are skipped and do
 * not advance the state.
 */
package cz.torbetec.score.core

/**
 * Rozpis po gemech z čistého záznamu tahů, přes stejnou `Engine.proved` jako zápas.
 */
object Rozpis {

    /**
     * Represents one game; a trailing game that has not finished keeps vitez and skore null.
     */
    data class Gem(
        /** 1-based index setu. */
        val set: Int,
        /** 1-based index gemu v rámci setu. */
        val gem: Int,
        /** 0 = tým A podával, 1 = tým B podával. */
        val podava: Int,
        /** Hráč, který daný gem podával. */
        val podavaHrac: Int = 0,
        /** Skóre gemu po jednotlivých bodech; vítězný bod gemu se nepřidává. */
        val body: List<String>,
        /** Krátké značky (BB/SB/MB) pro každý bod. */
        val znacky: List<String> = emptyList(),
        /** 0 = vítěz gemu tým A, 1 = B, null = gem ještě neskončil. */
        val vitez: Int?,
        /** Stav setu (gemy) po skončení gemu, např. "4-5". */
        val skore: String?,
        /** Doba trvání gemu v milisekundách. */
        val trvani: Long = 0L,
        /** Gem hraný v tie-breaku. */
        val tieBreak: Boolean = false,
        /** Pro každý bod tie-breaku dvojice [tým podávajícího, hráč]. */
        val podavaBody: List<List<Int>> = emptyList(),
    ) {
        /**
         * Integer division truncates, so 2999 ms gives 2.
         */
        val trvaniSekund: Long
            get() = trvani / 1000
    }

    /**
     * Passes each game's duration in milliseconds, in game order, to Casy.poUsecich.
     */
    fun minutyGemu(gemy: List<Gem>): List<Long> = Casy.poUsecich(gemy.map { it.trvani })

    /**
     * Přehraje záznam tahů od výchozího stavu a rozdělí body do gemů.
     * Pro formát AMERICANO vrací prázdný seznam.
     */
    fun sestav(vychozi: Ulozeni.Vychozi, zaznam: List<Tah>, casy: List<Long> = emptyList(), noveSeance: Set<Int> = emptySet()): List<Gem> {
        // Returns before any replay, so AMERICANO matches never create an engine state here.
        if (vychozi.pravidla.format == Format.AMERICANO) return emptyList()

        var z = Engine.zaloz(vychozi.pravidla, vychozi.tymy, vychozi.podani, vychozi.prvniHraci)
        val vysledek = mutableListOf<Gem>()
        var set = 1
        var gem = 1
        var body = mutableListOf<String>()
        var znacky = mutableListOf<String>()
        var podavaBody = mutableListOf<List<Int>>()
        var podajiciTym = index(z.stav.podani.tym)
        var podavaHrac = z.stav.podani.hrac
        // tb is true whenever the phase is anything other than a normal game, such as a tie-break.
        var tb = z.stav.faze != Faze.GEM

        var poslednihoCas: Long? = null
        var gemTrvani = 0L
        // Counts advantage points in the current game and is reset at each game end; the count
        // becomes the number in the "AD" label.
        var vyhody = 0

        for (krok in Casy.kroky(zaznam, casy, noveSeance)) {
            val sledovanyTym = index(z.stav.podani.tym)
            // Captured before the move, so tie-break pairs record who served the point rather than
            // who serves next.
            val srvKandidat = listOf(sledovanyTym, z.stav.podani.hrac)
            val vys = Engine.proved(z, krok.tah)
            if (vys !is Vysledek.Prijato) continue
            val dalsi = vys.zapas
            // Re-evaluated only at the first point of a game, from the state after the move.
            if (body.isEmpty()) tb = dalsi.stav.faze != Faze.GEM
            if (krok.tah is Tah.Bod && tb) podavaBody.add(srvKandidat)
            // A server choice changes the stored server only before the game's first point.
            if (krok.tah is Tah.ZvolPodavajiciho && body.isEmpty()) {
                podajiciTym = index(dalsi.stav.podani.tym)
                podavaHrac = dalsi.stav.podani.hrac
            }
            if (krok.tah is Tah.Bod) {
                // Only point moves add time; the gap is measured from the previous point's time,
                // which is null before the first point.
                gemTrvani += Casy.mezera(krok, poslednihoCas)
                poslednihoCas = krok.cas
                val gemKonec = vys.udalosti.any { it is Udalost.GemZiskan }
                if (gemKonec) {
                    val tym = vys.udalosti.filterIsInstance<Udalost.GemZiskan>().first().tym
                    val setKonci = vys.udalosti.any { it is Udalost.SetZiskan }
                    val sm = z.stav.gemy
                    // When the set ends, the count is built from the games before the move plus
                    // the won game, so 5-4 with A winning gives "6-4"; otherwise the state after
                    // the move is used.
                    val skore = if (setKonci) {
                        val a = sm.get(TymId.A) + if (tym == TymId.A) 1 else 0
                        val b = sm.get(TymId.B) + if (tym == TymId.B) 1 else 0
                        "$a-$b"
                    } else "${dalsi.stav.gemy.get(TymId.A)}-${dalsi.stav.gemy.get(TymId.B)}"
                    // The winning point is never in body, because this branch ends with continue
                    // before any label is added.
                    vysledek.add(Gem(set, gem, podajiciTym, podavaHrac, body.toList(), znacky.toList(), index(tym), skore, gemTrvani, tb, podavaBody.toList()))
                    body = mutableListOf<String>()
                    znacky = mutableListOf<String>()
                    podavaBody = mutableListOf()
                    gemTrvani = 0L
                    podajiciTym = index(dalsi.stav.podani.tym)
                    podavaHrac = dalsi.stav.podani.hrac
                    tb = dalsi.stav.faze != Faze.GEM
                    if (setKonci) { set += 1; gem = 1 } else gem += 1
                    z = dalsi
                    vyhody = 0
                    continue
                }
                if (jeVyhoda(dalsi.stav)) vyhody += 1
                body.add(nazev(dalsi.stav, vyhody))
                znacky.add(znacka(dalsi, podajiciTym))
            }
            z = dalsi
        }
        // A game still in progress becomes a record with no winner and no score.
        if (body.isNotEmpty()) {
            vysledek.add(Gem(set, gem, podajiciTym, podavaHrac, body.toList(), znacky.toList(), null, null, gemTrvani, tb, podavaBody.toList()))
        }
        return vysledek
    }

    private fun index(tym: TymId): Int = if (tym == TymId.A) 0 else 1

    // Zkusí další bod pro oba týmy: BB = soupeř podávajícího by získal gem, SB = set, MB = zápas.
    private fun znacka(z: Zapas, podava: Int): String {
        var bb = false
        var sb = false
        var mb = false
        for (tym in listOf(TymId.A, TymId.B)) {
            val r = Engine.proved(z, Tah.Bod(tym))
            if (r !is Vysledek.Prijato) continue
            val gem = r.udalosti.any { it is Udalost.GemZiskan }
            if (r.udalosti.any { it is Udalost.ZapasSkoncil }) mb = true
            else if (r.udalosti.any { it is Udalost.SetZiskan }) sb = true
            if (gem && index(tym) != podava) bb = true
        }
        return buildList {
            if (bb) add("BB")
            if (sb) add("SB")
            if (mb) add("MB")
        }.joinToString(" ")
    }

    /**
     * True only in a normal game when both teams have at least 3 points and are not level, for
     * example 4:3.
     */
    private fun jeVyhoda(stav: StavZapasu): Boolean =
        stav.faze == Faze.GEM && stav.body.get(TymId.A) >= 3 && stav.body.get(TymId.B) >= 3 && stav.body.get(TymId.A) != stav.body.get(TymId.B)

    private fun nazev(stav: StavZapasu, poradiVyhody: Int): String = "${cislo(stav, TymId.A, poradiVyhody)}:${cislo(stav, TymId.B, poradiVyhody)}"

    private fun cislo(stav: StavZapasu, tym: TymId, poradiVyhody: Int): String =
        if (stav.faze != Faze.GEM) "${stav.body.get(tym)}" else {
            val m = stav.body.get(tym)
            val o = stav.body.get(tym.druhy)
            // At 4:3 after the first advantage this yields "AD1" for A and "40" for B; at 3:3 both
            // show "40".
            when { m >= 3 && o >= 3 -> if (m > o) "AD$poradiVyhody" else "40"; m == 0 -> "0"; m == 1 -> "15"; m == 2 -> "30"; else -> "40" }
        }
}
