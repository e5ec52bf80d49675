/*
 * Sealed choice of who serves: either anyone, or someone from one team.
 */
package cz.torbetec.score.core

/** Volba podávajícího. */
sealed interface VolbaPodani {
    data object Kdokoli : VolbaPodani
    data class ZTymu(val tym: TymId) : VolbaPodani
}
