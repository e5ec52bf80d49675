/*
 * Orders PrubehTepu.Vzorek samples ascending by cas via compareValues, for use wherever a
 * Comparator is expected.
 */
package cz.torbetec.score.app

import cz.torbetec.score.core.PrubehTepu

/** Řadí vzorky tepu podle času. */
class VzorekCasComparator : Comparator<PrubehTepu.Vzorek> {
    override fun compare(a: PrubehTepu.Vzorek, b: PrubehTepu.Vzorek): Int = compareValues(a.cas, b.cas)
}
