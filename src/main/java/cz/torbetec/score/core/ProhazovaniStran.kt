/*
 * Choices for when players switch court sides.
 */
package cz.torbetec.score.core

/** Kdy se prohazují strany. */
enum class ProhazovaniStran {
    NIKDY,
    PO_LICHYCH_GEMECH,
    PO_SETU,
}
