/*
 * Rebuilds net playing time per set from the move log and per-move timestamps. kroky first applies
 * undo moves to get the effective steps. spocti then replays those steps through Engine, adds the
 * gaps that mezera allows between consecutive points, and closes a segment whenever a set or round
 * ends. Delky turns the segments into seconds and minutes.
 */
package cz.torbetec.score.core

/**
 * Stopky zápasu — odvozené z časového razítka u každého tahu.
 *
 * Délky setů se počítají zpětně přehráním zápisu přes [Engine.proved];
 * sčítají se jen mezery mezi body, takže výsledkem je čistý herní čas.
 */
object Casy {

    /**
     * Horní mez mezery mezi sousedními body. Delší mezera se bere jako pauza
     * a do délky setu se nezapočítá.
     */
    const val NESMYSLNA_MEZERA_MS: Long = 6 * 60 * 60 * 1000L

    /**
     * Časový krok zapsaného tahu: tah + jeho razítko + příznak, zda mu
     * předcházela nová seance.
     */
    data class Krok(
        val tah: Tah,
        /** Čas zaznamenání (epochMillis); `null`, když časy neodpovídají zápisu. */
        val cas: Long?,
        /** Ano = tahem začíná nová seance. */
        val novaSeance: Boolean,
        /** Index tahu v zápisu. */
        val poradi: Int = -1,
    )

    /**
     * Zapsané tahy s časem. [Tah.Zpet] odebere poslední předchozí krok.
     * Časy se použijí, jen když jich je stejně jako tahů.
     */
    fun kroky(zaznam: List<Tah>, casy: List<Long> = emptyList(), noveSeance: Set<Int> = emptySet()): List<Krok> {
        /**
         * Times pair with moves by raw index, Zpet moves included, so any count mismatch drops
         * every time instead of misaligning them.
         */
        val mameCasy = casy.size == zaznam.size
        val res = ArrayList<Krok>()
        zaznam.forEachIndexed { i, tah ->
            if (tah is Tah.Zpet) {
                // A Zpet with nothing left to undo is ignored.
                if (res.isNotEmpty()) res.removeAt(res.size - 1)
            } else {
                // poradi and the noveSeance lookup both use the raw log index, not the position
                // after undos.
                res.add(Krok(tah, if (mameCasy) casy[i] else null, i in noveSeance, i))
            }
        }
        return res
    }

    /**
     * Rozestup bodu za předchozím — nebo 0, když chybí čas, krok začíná novou
     * seanci, nebo mezera není kladná či je delší než [NESMYSLNA_MEZERA_MS].
     */
    fun mezera(krok: Krok, predchozi: Long?): Long {
        val cas = krok.cas
        // A step that starts a new session contributes 0, so the break before it is never counted.
        if (cas == null || predchozi == null || krok.novaSeance) return 0
        val delta = cas - predchozi
        // For example, a 90 000 ms gap counts in full, while a zero, negative or
        // longer-than-six-hour gap counts as 0.
        return if (delta > 0 && delta <= NESMYSLNA_MEZERA_MS) delta else 0
    }

    /**
     * Úseky v minutách: zaokrouhluje se kumulativní součet a úsek je rozdíl
     * sousedních zaokrouhlených součtů, takže minuty úseků dají v součtu
     * zaokrouhlený celek.
     */
    fun poUsecich(useky: List<Long>): List<Long> {
        val res = ArrayList<Long>(useky.size)
        var celkem = 0L
        var drive = 0L
        for (usek in useky) {
            celkem += usek
            // Example: segments of 89 000 and 62 000 ms give cumulative minutes 1 and 3, so the
            // segments get 1 and 2, which sum to minuty(151 000) = 3.
            val minutCelkem = minuty(celkem)
            res.add(minutCelkem - drive)
            drive = minutCelkem
        }
        return res
    }

    /**
     * Rounds half up: 30 000 ms gives 1 and 29 999 ms gives 0.
     */
    fun minuty(ms: Long): Long = if (ms <= 0) 0 else (ms + 30_000) / 60_000

    /** Délky setů a celkem v ms, s převody na sekundy a minuty. */
    data class Delky(val sety: List<Long>, val celkem: Long) {
        /**
         * Integer division truncates, so these per-set seconds may not add up to celkemSekund.
         */
        val setySekund: List<Long> get() = sety.map { it / 1000 }
        val celkemSekund: Long get() = celkem / 1000

        /**
         * Per-set minutes sum to celkemMinut when celkem equals the sum of sety, as spocti builds
         * it.
         */
        val setyMinut: List<Long> get() = poUsecich(sety)
        val celkemMinut: Long get() = minuty(celkem)
    }

    /**
     * Délky setů z časů tahů — dopočtem přes [Engine.proved], konec setu podle
     * [Udalost.SetZiskan]/[Udalost.KoloSkoncilo]. Nesedí-li počet časů na
     * počet tahů, nebo je zápis prázdný, vrací prázdné [Delky].
     */
    fun spocti(vychozi: Ulozeni.Vychozi, zaznam: List<Tah>, casy: List<Long>,
               noveSeance: Set<Int> = emptySet()): Delky {
        if (casy.size != zaznam.size || zaznam.isEmpty()) return Delky(emptyList(), 0)
        // Replay starts from the stored initial match state, so the set boundaries match the live
        // match.
        var zapas = Engine.zaloz(vychozi.pravidla, vychozi.tymy, vychozi.podani, vychozi.prvniHraci)
        val sety = ArrayList<Long>()
        var delkaSetu = 0L
        var posledni: Long? = null
        for (krok in kroky(zaznam, casy, noveSeance)) {
            // A move that is not Prijato leaves the state, the clock and posledni unchanged.
            when (val v = Engine.proved(zapas, krok.tah)) {
                is Vysledek.Prijato -> {
                    zapas = v.zapas
                    // Only points measure time; the first point has no predecessor, so play before
                    // it adds 0.
                    if (krok.tah is Tah.Bod) {
                        delkaSetu += mezera(krok, posledni)
                        posledni = krok.cas
                    }
                    // Konec setu nebo kola uzavře aktuální úsek.
                    if (v.udalosti.any { it is Udalost.SetZiskan || it is Udalost.KoloSkoncilo }) {
                        // The closing point's gap is added before the segment is stored, so it
                        // counts towards the finished set.
                        sety.add(delkaSetu)
                        delkaSetu = 0
                    }
                }
                else -> {}
            }
        }
        // Rozehraný set — za dokončenými sety.
        if (delkaSetu > 0) sety.add(delkaSetu)
        return Delky(sety, sety.sum())
    }
}
