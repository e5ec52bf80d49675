/*
 * Sorts RadekZapasu by kdy in descending order, because b is compared before a.
 */
package cz.torbetec.score.app

internal class RadekZapasuSestupne : Comparator<RadekZapasu> {
    override fun compare(a: RadekZapasu, b: RadekZapasu): Int = compareValues(b.kdy, a.kdy)
}
