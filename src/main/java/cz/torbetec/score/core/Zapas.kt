package cz.torbetec.score.core

/**
 * Zápas, jak ho drží engine: aktuální stav, předchozí stavy a záznam tahů.
 */
data class Zapas(
    /** Aktuální stav zápasu. */
    val stav: StavZapasu,
    /** Předchozí stavy zápasu. */
    val minule: List<StavZapasu> = emptyList(),
    /** Záznam tahů zápasu. */
    val zaznam: List<Tah> = emptyList(),
)
