/*
 * Replays a recorded match from its starting setup through Engine, one step at a time, and tallies
 * per-player serve statistics from the tag strings attached to points. Tags for a point are stored
 * as one `+`-joined string, built by slozit and split back by rozebrat, and spocti looks them up
 * by the step's poradi. For each accepted point it credits the player who was serving before the
 * move with aces, double faults and first- or second-serve points played and won, then returns one
 * Radek per player who served.
 */
package cz.torbetec.score.core

/**
 * Statistiky podání jednotlivých hráčů spočtené ze značek u bodů zápasu.
 */
object Rozhodci {

    /**
     * A point counts as played on the second serve when its tags include this value or DVOJCHYBA;
     * any other tagged or untagged point counts as a first-serve point.
     */
    const val DRUHE_PODANI = "2p"
    const val DVOJCHYBA = "dvojchyba"
    const val ESO = "eso"

    /** Spojí značky bodu (bez opakování) do jednoho řetězce odděleného `+`. */
    fun slozit(znacky: List<String>): String = znacky.distinct().joinToString("+")

    /** Rozloží řetězec značek zpět na seznam neprázdných značek. */
    fun rozebrat(znacka: String): List<String> = znacka.split('+').map { it.trim() }.filter { it.isNotEmpty() }

    data class Radek(
        val kdo: String,
        val esa: Int = 0,
        val dvojchyby: Int = 0,
        val prvniCelkem: Int = 0,
        val prvniVyhrane: Int = 0,
        val druheCelkem: Int = 0,
        val druheVyhrane: Int = 0,
    ) {
        val prvniProcenta: Int? get() = procenta(prvniVyhrane, prvniCelkem)
        val druheProcenta: Int? get() = procenta(druheVyhrane, druheCelkem)

        /** Do přehledu patří jen hráč, který aspoň jednou podával. */
        val neco: Boolean get() = prvniCelkem + druheCelkem > 0

        /**
         * Rounds half up in integer arithmetic, for example 2 won of 3 gives (200 + 1) / 3 = 67,
         * and returns null instead of dividing by zero when nothing was played.
         */
        private fun procenta(vyhrane: Int, celkem: Int): Int? =
            if (celkem == 0) null else (vyhrane * 100 + celkem / 2) / celkem
    }

    fun spocti(vychozi: Ulozeni.Vychozi, zaznam: List<Tah>, znacky: Map<Int, String>): List<Radek> {
        // Bez značek nic nepočítat.
        if (znacky.isEmpty()) return emptyList()
        var zapas = Engine.zaloz(vychozi.pravidla, vychozi.tymy, vychozi.podani, vychozi.prvniHraci)
        val esa = mutableMapOf<String, Int>()
        val dvojchyby = mutableMapOf<String, Int>()
        val prvniCelkem = mutableMapOf<String, Int>()
        val prvniVyhrane = mutableMapOf<String, Int>()
        val druheCelkem = mutableMapOf<String, Int>()
        val druheVyhrane = mutableMapOf<String, Int>()
        for (krok in Casy.kroky(zaznam)) {
            // Podávající hráč a tým se zjišťují ze stavu před provedením tahu.
            val podavajici = jmenoPodavajiciho(zapas.stav, vychozi)
            val vPodani = zapas.stav.podani.tym
            // Moves the engine rejects leave zapas unchanged and add nothing to any count.
            val vysledek = Engine.proved(zapas, krok.tah)
            if (vysledek is Vysledek.Prijato) {
                zapas = vysledek.zapas
                val tah = krok.tah
                if (tah is Tah.Bod) {
                    // A point with no entry in znacky yields an empty tag list, so it is still
                    // counted as a first-serve point.
                    val znacka = znacky[krok.poradi].orEmpty()
                    val d = rozebrat(znacka)
                    if (d.contains(ESO)) esa[podavajici] = (esa[podavajici] ?: 0) + 1
                    if (d.contains(DVOJCHYBA)) dvojchyby[podavajici] = (dvojchyby[podavajici] ?: 0) + 1
                    // Dvojchyba se počítá jako bod hraný na druhé podání.
                    val druhe = d.contains(DRUHE_PODANI) || d.contains(DVOJCHYBA)
                    // vPodani was captured before the move, so this compares the scoring team with
                    // the team that served the point.
                    val vyhralPodavajici = tah.tym == vPodani
                    if (druhe) {
                        druheCelkem[podavajici] = (druheCelkem[podavajici] ?: 0) + 1
                        if (vyhralPodavajici) druheVyhrane[podavajici] = (druheVyhrane[podavajici] ?: 0) + 1
                    } else {
                        prvniCelkem[podavajici] = (prvniCelkem[podavajici] ?: 0) + 1
                        if (vyhralPodavajici) prvniVyhrane[podavajici] = (prvniVyhrane[podavajici] ?: 0) + 1
                    }
                }
            }
        }
        // Rows come out in team a's player order, then team b's; a fallback name from
        // jmenoPodavajiciho that is not a listed player never gets a row.
        val vsichni = vychozi.tymy.a.hraci + vychozi.tymy.b.hraci
        return vsichni.map { Radek(it, esa[it] ?: 0, dvojchyby[it] ?: 0, prvniCelkem[it] ?: 0, prvniVyhrane[it] ?: 0, druheCelkem[it] ?: 0, druheVyhrane[it] ?: 0) }
            .filter { it.neco }
    }

    /**
     * Falls back to the team's first player when the serving index is out of range, and to the
     * team colour's name when the team has no players.
     */
    private fun jmenoPodavajiciho(stav: StavZapasu, vychozi: Ulozeni.Vychozi): String {
        val tym = stav.tymy[stav.podani.tym]
        return tym.hraci.getOrNull(stav.podani.hrac) ?: tym.hraci.firstOrNull() ?: vychozi.tymy[stav.podani.tym].barva.name
    }
}
