/*
 * Sorts UlozenyRadek newest first, because b is passed to compareValues before a.
 */
package cz.torbetec.score.app

// Komparátory pro sestupné řazení.
internal class UlozenyRadekSestupne : Comparator<UlozenyRadek> {
    override fun compare(a: UlozenyRadek, b: UlozenyRadek): Int = compareValues(b.kdy, a.kdy)
}
