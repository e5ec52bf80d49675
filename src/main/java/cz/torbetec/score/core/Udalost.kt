/*
 * Defines a closed set of game events; because the interface is sealed, every exhaustive when over
 * Udalost must handle each variant listed here, and adding a variant breaks such matches until
 * they are updated.
 */
package cz.torbetec.score.core

/**
 * Všechno, co se ve hře může stát.
 */
sealed interface Udalost {

    /**
     * Object variants carry no data, while class variants record the team or serve they concern.
     */
    data class BodPripsan(val tym: TymId) : Udalost

    /** Undo. */
    data object BodVracen : Udalost

    data class Vyhoda(val tym: TymId) : Udalost

    data class PodaniZmeneno(val podani: Podani) : Udalost

    data object Shoda : Udalost

    data object StarPoint : Udalost

    data object StranyProhozeny : Udalost

    data object RozhodujiciBod : Udalost

    data object TieBreak : Udalost

    data object SuperTieBreak : Udalost

    data object CasVyprsel : Udalost

    data class GemZiskan(val tym: TymId) : Udalost

    data class SetZiskan(val tym: TymId) : Udalost

    /** Tým může chybět (null). */
    data class KoloSkoncilo(val tym: TymId?) : Udalost

    data class ZapasSkoncil(val tym: TymId) : Udalost
}
