package cz.torbetec.score.core

/**
 * Statistiky konkrétního hráče: hodnoty, vzorky průběhu tepu
 * a volitelné přiřazení k hráči týmu (TymId, index hráče).
 */
data class Ucastnik(
    val jmeno: String,
    val hodnoty: Hodnoty,
    val vzorky: List<PrubehTepu.Vzorek> = emptyList(),
    val hrac: Pair<TymId, Int>? = null,
)
