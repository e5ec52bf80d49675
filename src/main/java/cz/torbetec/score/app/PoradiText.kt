/*
 * Renders the number as bare decimal text; for example, 3 becomes "3".
 */
package cz.torbetec.score.app

private fun poradiText(cislo: Int): String = cislo.toString()
