/*
 * Defines the closed set of moves a match accepts: points, side swaps, tie-break and server
 * choices, time expiry, ending and undo.
 */
package cz.torbetec.score.core

/** Tah jako readonly variantní typ. */
sealed interface Tah {
    data class Bod(val tym: TymId) : Tah
    data class ProhodStranyHracu(val tym: TymId) : Tah
    data class ZvolTieBreak(val tieBreak: Boolean) : Tah
    data class ZvolPodavajiciho(val tym: TymId, val hrac: Int) : Tah
    data object KonecCasu : Tah
    data object UkoncitZapas : Tah
    data object Zpet : Tah
}
