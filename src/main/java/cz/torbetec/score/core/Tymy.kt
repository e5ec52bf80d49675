/*
 * Pairs both teams for lookup by TymId, where A returns a and B returns b.
 */
package cz.torbetec.score.core

data class Tymy(val a: Tym, val b: Tym) {
    operator fun get(id: TymId): Tym = if (id == TymId.A) a else b
}
