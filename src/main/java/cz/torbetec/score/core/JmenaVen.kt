/*
 * Builds a name list for the user's own team that keeps only their name and swaps every other
 * player for zastupce.
 */
package cz.torbetec.score.core

object JmenaVen {
    fun jen(tymy: Tymy, ja: Pair<TymId, Int>?, zastupce: (Int) -> String): Pair<List<String>?, List<String>?>? {
        val (tym, i) = ja ?: return null
        val vlastni = tymy[tym].hraci.getOrNull(i) ?: return null
        // Placeholder numbers are 1-based and team B's are shifted by 2, so team B's slot 0 gets
        // 3.
        val nove = tymy[tym].hraci.indices.map { if (it == i) vlastni else zastupce(it + 1 + (if (tym == TymId.A) 0 else 2)) }
        return if (tym == TymId.A) nove to null else null to nove
    }
}
