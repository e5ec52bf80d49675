/*
 * Keeps an immutable padel tournament as a list of rounds and moves it forward one action at a
 * time; each action returns Zmena.Ok holding a new copy or Zmena.Ne holding a reason. zaloz draws
 * the first round, odstartuj records its start, zapis records court results, and dalsiKolo then
 * appends the next round drawn by Rotace. Only the last round is ever replaced, through nahrad, so
 * finished rounds stay in the history untouched. ukonci freezes the tournament, and only after
 * that does poradi return a ranking.
 */
package cz.torbetec.score.core

import kotlin.random.Random

/**
 * Turnaj na jednom a více kurtech. Každá akce vrací novou instanci, nebo důvod odmítnutí.
 *
 *  - Kolo je ukončené jedině tehdy, když je zapsaný výsledek z každého kurtu.
 *    [ukonci] a [dalsiKolo] odmítnou, dokud něco chybí.
 *  - Tady se věří zapsanému [VysledekKurtu.skore]; musí jen sedět na vítěze.
 *  - [aktualni] je vždy poslední kolo.
 */
data class Turnaj(
    val hraci: List<String>,
    val cislaKurtu: List<Int>,
    val delkaKolaMin: Int,
    /** Přestávka mezi koly v minutách. */
    val prestavkaMin: Int = Harmonogram.VYCHOZI_PRESTAVKA_MIN,
    /** Historie kol, poslední je právě hrané. Dřívější kola mají výsledek. */
    val kola: List<Kolo>,
    /** Turnaj skončil; pak už nejde nic měnit. */
    val ukoncen: Boolean = false,
) {

    /** Aktuální kolo, tj. poslední. */
    val aktualni: Kolo get() = kola.last()

    // --- Kolo --------------------------------------------------------------

    /** Prohodí hráče [x] a [y] ve dvojicích kola, které ještě neběží. */
    fun prohod(x: Int, y: Int): Zmena {
        if (ukoncen) return Zmena.Ne("turnaj skončil")
        // Swapping is allowed only before the start is recorded, so results always belong to the
        // players who actually played.
        if (aktualni.bezi) return Zmena.Ne("kolo už běží")
        if (x == y) return Zmena.Ne("stejný hráč")
        val kurty = aktualni.kurty
        // Players are positions in hraci, not names, so the swap compares indices.
        val hrajici = kurty.flatMap { it.hraci }
        if (x !in hrajici || y !in hrajici) return Zmena.Ne("hráč v kole není")
        // Each pair has both members passed through prohodHrace, so with x=1 and y=4 the pair (1,
        // 7) becomes (4, 7); if x and y share a pair, only their order changes.
        fun p(d: Rotace.Dvojice) = Rotace.Dvojice(prohodHrace(x, y, d.prvni), prohodHrace(x, y, d.druhy))
        val nove = kurty.map { it.copy(a = p(it.a), b = p(it.b)) }
        return Zmena.Ok(nahrad(aktualni.copy(kurty = nove)))
    }

    /**
     * Returns b for a and a for b, and leaves every other player unchanged.
     */
    private fun prohodHrace(a: Int, b: Int, hrac: Int) = when (hrac) {
        a -> b; b -> a; else -> hrac
    }

    /** Zapíše začátek aktuálního kola. */
    fun odstartuj(ted: Long): Zmena {
        if (ukoncen) return Zmena.Ne("turnaj skončil")
        if (aktualni.bezi) return Zmena.Ne("kolo už běží")
        // A second call is rejected by the check above, so the first recorded start time holds.
        return Zmena.Ok(nahrad(aktualni.copy(zacatek = ted)))
    }

    /** Zapíše výsledek kurtu; rozhodné skóre musí sedět na vítěze. */
    fun zapis(kurt: Int, vysledek: VysledekKurtu): Zmena {
        if (ukoncen) return Zmena.Ne("turnaj skončil")
        // Results are accepted only once the round has started.
        if (!aktualni.bezi) return Zmena.Ne("kolo ještě nezačalo")
        if (aktualni.kurty.none { it.cislo == kurt }) return Zmena.Ne("kurt $kurt v kole není")
        // A tied score, or no score at all, skips the check, so only a decisive score must agree
        // with vitez: 6:4 means team A, so vitez B is rejected.
        vysledek.skore?.let { s ->
            if (s.a != s.b) {
                val zSkore = if (s.a > s.b) TymId.A else TymId.B
                if (zSkore != vysledek.vitez) return Zmena.Ne("skóre nesedí na vítězi")
            }
        }
        // Map plus replaces an existing entry for the same court, so writing a result again
        // overwrites the earlier one.
        return Zmena.Ok(nahrad(aktualni.copy(vysledky = aktualni.vysledky + (kurt to vysledek))))
    }

    /** Rozlosuje další kolo podle vítězů z [aktualni] kola. */
    fun dalsiKolo(nahoda: Random): Zmena {
        if (ukoncen) return Zmena.Ne("turnaj skončil")
        if (!aktualni.bezi) return Zmena.Ne("kolo ještě nezačalo")
        if (!aktualni.kompletni) return Zmena.Ne("chybí výsledek z kurtu ${aktualni.chybi.joinToString()}")
        // Maps court numbers to their winning team, which is the input Rotace uses to draw the
        // next round.
        val vitezove = aktualni.vysledky.mapValues { it.value.vitez }
        // For each drawn entry, nextInt(2) picks index 0 or 1 of z.zdola.hraci at random, and that
        // player is passed to z.rozdel.
        val dalsi = Rotace.dalsiKolo(aktualni.kurty, vitezove)
            .map { z -> val p = z.zdola.hraci[nahoda.nextInt(2)]; z.rozdel(p) }
        // Appends instead of calling nahrad, so the finished round stays in history and the new
        // round starts with no start time or results.
        return Zmena.Ok(copy(kola = kola + Kolo(aktualni.cislo + 1, dalsi)))
    }

    /** **Jediné místo, kde lze (nevratně) ukončit turnaj.** Nezačaté poslední kolo se zahodí. */
    fun ukonci(): Zmena {
        if (ukoncen) return Zmena.Ne("turnaj už skončil")
        // An unstarted last round is dropped only when an earlier round exists: [1 finished, 2
        // unstarted] becomes [1]; a lone unstarted round is kept and rejected just below.
        val zakladni = if (aktualni.bezi || kola.size <= 1) kola else kola.dropLast(1)
        val ukoncujiciKolo = zakladni.last()
        if (!ukoncujiciKolo.bezi) return Zmena.Ne("nehrálo se ani jedno kolo")
        if (!ukoncujiciKolo.kompletni) return Zmena.Ne("chybí výsledek z kurtu ${ukoncujiciKolo.chybi.joinToString()}")
        // After this, the last round is always a started, complete one, which poradi relies on.
        return Zmena.Ok(copy(kola = zakladni, ukoncen = true))
    }

    /** Konečné pořadí podle posledního kola; null, dokud turnaj neskončil. */
    fun poradi(): List<Rotace.Misto>? {
        if (!ukoncen) return null
        // Reads aktualni, which ukonci has guaranteed to be the final played round.
        val vitezove = aktualni.vysledky.mapValues { it.value.vitez }
        return Rotace.poradi(aktualni.kurty, vitezove)
    }

    /** Turnaj s nahrazeným posledním kolem. */
    private fun nahrad(kolo: Kolo): Turnaj = copy(kola = kola.dropLast(1) + kolo)

    /** Jedno kolo turnaje. */
    data class Kolo(
        val cislo: Int,
        val kurty: List<Rotace.Kurt>,
        /** kdy kolo reálně začalo; null = ještě nezačalo */
        val zacatek: Long? = null,
        /** Zapsané výsledky podle kurtu. */
        val vysledky: Map<Int, VysledekKurtu> = emptyMap(),
    ) {
        /** Kolo už začalo. */
        val bezi: Boolean get() = zacatek != null

        /** Výsledek je zapsaný z každého kurtu. */
        val kompletni: Boolean get() = kurty.all { it.cislo in vysledky }

        /** Čísla kurtů, z nichž výsledek ještě chybí. */
        val chybi: List<Int> get() = kurty.map { it.cislo }.filter { it !in vysledky }

        /** Okno od zapsaného startu s danou délkou; null, dokud kolo nezačalo. */
        fun okno(delkaMin: Int): Harmonogram.Okno? =
            zacatek?.let { Harmonogram.Okno(it, it + delkaMin * 60_000L) }
    }

    /**
     * Jak jeden kurt dopadl. [skore] je nepovinné; je-li rozhodné, musí sedět na [vitez].
     */
    data class VysledekKurtu(
        val vitez: TymId,
        val skore: SetSkore? = null,
        val zdroj: Zdroj,
    )

    /** Kdo výsledek zapsal. */
    enum class Zdroj {
        /** Zapsáno z kurtu. */
        KURT,
        /** Zapsal pořadatel. */
        PORADATEL
    }

    /** Výsledek akce: nový turnaj, nebo důvod odmítnutí. */
    sealed interface Zmena {
        data class Ok(val turnaj: Turnaj) : Zmena
        data class Ne(val duvod: String) : Zmena
    }

    companion object {

        /**
         * Založí turnaj s **prvním kolem**; čísla kurtů se seřadí.
         */
        fun zaloz(hraci: List<String>, cislaKurtu: List<Int>, delkaKolaMin: Int, prestavkaMin: Int = Harmonogram.VYCHOZI_PRESTAVKA_MIN, nahoda: Random): Zmena {
            if (delkaKolaMin <= 0) return Zmena.Ne("kolo musí mít délku")
            if (prestavkaMin < 0) return Zmena.Ne("přestávka nemůže být záporná")
            if (hraci.any { it.isBlank() }) return Zmena.Ne("hráč bez jména")
            // Rotace receives the indices 0..n-1 rather than names, and its
            // IllegalArgumentException becomes a rejection, falling back to a fixed reason when
            // the exception has no message.
            val kurty = try { Rotace.prvniKolo(hraci.indices.toList(), cislaKurtu, nahoda) } catch (e: IllegalArgumentException) { return Zmena.Ne(e.message ?: "nejde rozlosovat") }
            // Only the stored copy of the courts is sorted, so [3, 1, 2] is saved as [1, 2, 3]
            // while Rotace received the list in its original order.
            return Zmena.Ok(Turnaj(hraci, cislaKurtu.sorted(), delkaKolaMin, prestavkaMin, listOf(Kolo(1, kurty))))
        }
    }
}
