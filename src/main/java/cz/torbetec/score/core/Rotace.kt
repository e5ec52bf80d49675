/*
 * Rotace seats players on courts and moves pairs between rounds. prvniKolo shuffles exactly four
 * players per court, dalsiKolo turns each court's winner (a TymId keyed by court number) into the
 * pairs arriving on each court, and poradi turns the last round into placings. Both later steps
 * call over first and sort courts by number, so index 0 is always the lowest-numbered court.
 * Prichod.rozdel then rebuilds the two pairs for one court from its arrivals.
 */
package cz.torbetec.score.core

import kotlin.random.Random

/**
 * Rotace hráčů po kurtech mezi koly.
 *
 * Pravidla:
 *   1. Na každém kurtu proti sobě hrají dvojice A a dvojice B.
 *   2. Tým vítězný na kurtu N postupuje na kurt N-1.
 *   3. Tým poražený na kurtu N postupuje na kurt N+1.
 *   4. Na prvním kurtu zůstávají vítězové (1. místo v turnaji).
 *   5. Na posledním kurtu zůstávají poražení.
 *
 * Tento modul neřeší skóre zápasů.
 */
object Rotace {

    /** Dvojice hráčů. */
    data class Dvojice(val prvni: Int, val druhy: Int) {
        val hraci: List<Int> get() = listOf(prvni, druhy)
    }

    /** Obsazení jednoho kurtu v kole. */
    data class Kurt(val cislo: Int, val a: Dvojice, val b: Dvojice) {
        /**
         * Holds pair a's two players first, then pair b's; over checks this list for duplicate
         * players.
         */
        val hraci: List<Int> get() = a.hraci + b.hraci
    }

    /** Umístění v konečném pořadí a hráči, kteří na něm skončili. */
    data class Misto(val poradi: Int, val hraci: Set<Int>)

    /** Dvojice přicházející na kurt do dalšího kola - jedna shora, druhá zdola. */
    data class Prichod(val cislo: Int, val shora: Dvojice, val zdola: Dvojice) {
        /** Sestaví nové dvojice: první hráč shora hraje se [sKym] ze spodní dvojice, druhý se zbylým. */
        fun rozdel(sKym: Int): Kurt {
            require(sKym in zdola.hraci) { "partner musí přijít z druhé dvojice" }
            // For example, shora (1,2), zdola (3,4) and sKym 4 gives pairs (1,4) and (2,3).
            val partner = if (sKym == zdola.prvni) zdola.druhy else zdola.prvni
            return Kurt(cislo, Dvojice(shora.prvni, sKym), Dvojice(shora.druhy, partner))
        }
    }

    /**
     * Ze seznamu hráčů udělá první kolo.
     *
     * @param hraci      hráči turnaje, na kurty se rozlosují náhodně.
     * @param cislaKurtu čísla kurtů.
     * @param nahoda     zdroj náhody pro losování.
     *
     * @throws IllegalArgumentException když počet hráčů nesedí na kurty, nebo je hráč či kurt zadán dvakrát.
     */
    fun prvniKolo(
        hraci: List<Int>,
        cislaKurtu: List<Int>,
        nahoda: Random
    ): List<Kurt> {
        require(cislaKurtu.isNotEmpty()) { "turnaj bez kurtů" }
        require(cislaKurtu.toSet().size == cislaKurtu.size) { "kurt je zadaný dvakrát" }
        require(hraci.toSet().size == hraci.size) { "hráč je zadaný dvakrát" }
        val kapacita = cislaKurtu.size * 4

        // Each court takes exactly four players, so three courts need twelve; any other count
        // fails here.
        require(hraci.size == kapacita) { "na ${cislaKurtu.size} kurtů patří ${kapacita} hráčů, je jich ${hraci.size}" }

        val misto = hraci.shuffled(nahoda)
        // Courts are filled in ascending number order: with courts [5,2], court 2 gets the first
        // four shuffled players and court 5 the next four.
        return cislaKurtu.sorted().mapIndexed { i, cislo ->
            val ctverice = misto.subList(i * 4, i * 4 + 4)
            Kurt(cislo, Dvojice(ctverice[0], ctverice[1]), Dvojice(ctverice[2], ctverice[3]))
        }
    }

    /** Rozdá přicházející dvojice na kurty dalšího kola podle výsledků na jednotlivých kurtech. */
    fun dalsiKolo(kolo: List<Kurt>, vitezove: Map<Int, TymId>): List<Prichod> {
        over(kolo, vitezove)
        val poradi = kolo.sortedBy { it.cislo }
        val nejvyssi = poradi.size - 1
        return poradi.mapIndexed { i, kurt ->
            val shora = if (i == 0) vitezna(poradi, vitezove, 0) else porazena(poradi, vitezove, i - 1)
            // The highest court keeps its own loser, others receive the winner from one position
            // higher. With courts 1,2,3, court 2 gets the loser of 1 and the winner of 3. With a
            // single court, the winner and loser both stay.
            val zdola = if (i == nejvyssi) porazena(poradi, vitezove, i) else vitezna(poradi, vitezove, i + 1)
            Prichod(kurt.cislo, shora, zdola)
        }
    }

    /** Konečné pořadí podle výsledků posledního kola. */
    fun poradi(posledniKolo: List<Kurt>, vitezove: Map<Int, TymId>): List<Misto> {
        over(posledniKolo, vitezove)
        val poradi = posledniKolo.sortedBy { it.cislo }
        return buildList {
            poradi.forEachIndexed { i, kurt ->
                val vitez = if (vitezove.getValue(kurt.cislo) == TymId.A) kurt.a else kurt.b
                val poraz = if (vitez == kurt.a) kurt.b else kurt.a
                // The court at sorted index i gives places 2i+1 and 2i+2, so index 1 gives places
                // 3 and 4.
                add(Misto(i * 2 + 1, vitez.hraci.toSet()))
                add(Misto(i * 2 + 2, poraz.hraci.toSet()))
            }
        }
    }

    /**
     * Returns the pair recorded as the winner on the court at the given sorted index.
     */
    private fun vitezna(poradi: List<Kurt>, vitezove: Map<Int, TymId>, index: Int): Dvojice {
        val kurt = poradi[index]
        return if (vitezove.getValue(kurt.cislo) == TymId.A) kurt.a else kurt.b
    }

    /**
     * Returns the pair that did not win on the court at the given sorted index.
     */
    private fun porazena(poradi: List<Kurt>, vitezove: Map<Int, TymId>, index: Int): Dvojice {
        val kurt = poradi[index]
        return if (vitezove.getValue(kurt.cislo) == TymId.A) kurt.b else kurt.a
    }

    /**
     * Requires a non-empty round with no repeated court or player and a result for every court;
     * results keyed to courts outside the round are not checked.
     */
    private fun over(kolo: List<Kurt>, vitezove: Map<Int, TymId>) {
        require(kolo.isNotEmpty()) { "kolo bez kurtů" }
        val cisla = kolo.map { it.cislo }
        require(cisla.toSet().size == cisla.size) { "kurt je v kole dvakrát" }
        val hraci = kolo.flatMap { it.hraci }
        require(hraci.toSet().size == hraci.size) { "hráč je v kole dvakrát" }
        val chybi = cisla.filterNot { it in vitezove }
        require(chybi.isEmpty()) { "chybí výsledek z kurtu ${chybi.joinToString()}" }
    }
}
