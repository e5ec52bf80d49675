/*
 * Converts a number to plain decimal text, with no padding or grouping.
 */
package cz.torbetec.score.app

private fun cisloText(cislo: Int): String = cislo.toString()
