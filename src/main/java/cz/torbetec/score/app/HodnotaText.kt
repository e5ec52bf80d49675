/*
 * Converts a value to plain decimal text, and negatives keep their minus sign.
 */
package cz.torbetec.score.app

private fun hodnotaText(hodnota: Int): String = hodnota.toString()
