/*
 * Adds up one player's record over saved matches. spocti folds each finished match into an
 * immutable Souhrn through copy, taking the player's figures from Statistiky, Casy and the
 * participant measurements. Percentages are derived in Souhrn from summed counts, so ratios come
 * from totals rather than from per-match averages. The heart-rate average is kept aside as a
 * running sum and sample count and written once at the end.
 */
package cz.torbetec.score.core

import kotlin.math.roundToInt

/** Souhrn jednoho hráče přes více uložených zápasů. */
object Prehled {

    /** Agregát jednoho hráče přes zápasy. */
    data class Souhrn(
        /** Zápasů započítaných hráči (skončené). */
        val zapasu: Int = 0,
        val vyhry: Int = 0,
        val prohry: Int = 0,
        val bezViteze: Int = 0,
        /** Součet bodů vyhraných na podání hráče. */
        val bodyNaPodaniVyhrane: Int = 0,
        /** Součet bodů, kdy hráč podával. */
        val bodyNaPodani: Int = 0,
        val gemuUhajeno: Int = 0,
        val gemuPodano: Int = 0,
        /** Return proměněné. */
        val returnVyhrane: Int = 0,
        /** Returny hráče celkem. */
        val returnCelkem: Int = 0,
        val minut: Long = 0,
        /** Součet kalorií přes zápasy, kde jsou změřené. */
        val kalorie: Int? = null,
        val kroky: Int? = null,
        /** Průměr z tepových vzorků přes zápasy. */
        val tepPrumer: Int? = null,
    ) {
        /**
         * Draws are left out of the denominator; with no decided matches the result is null.
         */
        val vyhryProcenta: Int? get() = procenta(vyhry, vyhry + prohry)
        /** Vyhrané body na podání v %. */
        val podaniProcenta: Int? get() = procenta(bodyNaPodaniVyhrane, bodyNaPodani)
        val returnProcenta: Int? get() = procenta(returnVyhrane, returnCelkem)

        /**
         * Integer percentage rounded half up by adding half the whole before dividing, e.g. 2 of 3
         * gives (200 + 1) / 3 = 67; a zero whole yields null instead of dividing by zero.
         */
        private fun procenta(cast: Int, celek: Int): Int? =
            if (celek == 0) null else (cast * 100 + celek / 2) / celek
    }

    /** Součet zápasů hráče. Zápasy bez určeného hráče a nedohrané zápasy se nepočítají. */
    fun spocti(zapasy: List<Ulozeni.Obnoveno>): Souhrn {
        var souhrn = Souhrn()
        // Heart rate is totalled as a raw sum and a sample count, so the final average weights
        // every sample equally across matches.
        var tepSuma = 0L
        var tepPocet = 0

        for (zapas in zapasy) {
            // Matches without a set player or not in phase KONEC add nothing, not even to zapasu.
            val hrac = zapas.vychozi.ja ?: continue
            if (zapas.zapas.stav.faze != Faze.KONEC) continue
            val vitez = zapas.zapas.stav.vitez

            // Only the first entry from Statistiky.spocti is used; if it is missing or the player
            // is not found, every service and return count adds zero.
            val prvniSada = Statistiky.spocti(zapas.vychozi, zapas.zapas.zaznam, zapas.znacky)
                .firstOrNull()
            // The player is matched on team and position.
            val cisla = prvniSada?.hraci?.entries
                ?.firstOrNull { it.key.tym == hrac.first && it.key.poradi == hrac.second }
                ?.value

            val casy = Casy.spocti(zapas.vychozi, zapas.zapas.zaznam, zapas.casy, zapas.noveSeance)
            val mereni = zapas.ucastnici.firstOrNull { it.hrac == hrac }?.hodnoty

            // A null winner counts toward bezViteze; minutes always add, even for matches without
            // measurements.
            souhrn = souhrn.copy(
                zapasu = souhrn.zapasu + 1,
                vyhry = souhrn.vyhry + if (vitez == hrac.first) 1 else 0,
                prohry = souhrn.prohry + if (vitez == hrac.first.druhy) 1 else 0,
                bezViteze = souhrn.bezViteze + if (vitez == null) 1 else 0,
                bodyNaPodaniVyhrane = souhrn.bodyNaPodaniVyhrane + (cisla?.bodyNaPodaniVyhrane ?: 0),
                bodyNaPodani = souhrn.bodyNaPodani + (cisla?.podaniCelkem ?: 0),
                gemuUhajeno = souhrn.gemuUhajeno + (cisla?.gemuUhajeno ?: 0),
                gemuPodano = souhrn.gemuPodano + (cisla?.gemuPodano ?: 0),
                returnVyhrane = souhrn.returnVyhrane + (cisla?.returnVyhrane ?: 0),
                returnCelkem = souhrn.returnCelkem + (cisla?.returnCelkem ?: 0),
                minut = souhrn.minut + casy.celkemMinut,
                kalorie = soucet(souhrn.kalorie, mereni?.kalorie),
                kroky = soucet(souhrn.kroky, mereni?.kroky),
            )
            if (mereni != null) {
                tepSuma += mereni.tepSoucet
                tepPocet += mereni.tepPocet
            }
        }

        // Example: 1200 over 10 samples and 600 over 10 give 1800 / 20 = 90; with no samples the
        // average stays null.
        return souhrn.copy(tepPrumer = if (tepPocet == 0) null else (tepSuma.toDouble() / tepPocet).roundToInt())
    }

    /**
     * Null only when both are null, so after one measured match unmeasured ones add 0, e.g. null +
     * 300 = 300, then 300 + null = 300.
     */
    private fun soucet(a: Int?, b: Int?): Int? = when {
        a == null && b == null -> null
        else -> (a ?: 0) + (b ?: 0)
    }
}
