/*
 * Suggests the account holder's team slot by matching the normalized account name against each
 * player in teams A and B.
 */
package cz.torbetec.score.core

import java.text.Normalizer
import java.util.Locale

object Ja {
    fun navrh(jmenoUctu: String?, tymy: Tymy): Pair<TymId, Int>? {
        val ja = normalizuj(jmenoUctu ?: return null)
        if (ja.isEmpty()) return null
        val prvni = ja.substringBefore(' ')
        // A player matches on the full name or on the first word alone. The result is null unless
        // exactly one slot matches.
        return listOf(TymId.A, TymId.B).flatMap { id ->
            tymy[id].hraci.mapIndexedNotNull { i, jm -> if (normalizuj(jm).let { it == ja || it == prvni }) id to i else null }
        }.singleOrNull()
    }

    /**
     * Lowercases, strips diacritics by removing combining marks after NFD ("Novák" becomes
     * "novak"), and collapses whitespace.
     */
    private fun normalizuj(s: String) = Normalizer.normalize(
        s.trim().lowercase(Locale.ROOT),
        Normalizer.Form.NFD,
    ).replace(Regex("\\p{M}+"), "").replace(Regex("\\s+"), " ")
}
