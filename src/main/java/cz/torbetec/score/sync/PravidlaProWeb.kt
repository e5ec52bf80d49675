/*
 * Converts core Pravidla into a data class of lowercase string codes plus the winning-set count.
 * The companion factory z maps each enum with an exhaustive when.
 */
package cz.torbetec.score.sync

import cz.torbetec.score.core.Format
import cz.torbetec.score.core.Pravidla
import cz.torbetec.score.core.Shoda

/**
 * Pravidla zápasu převedená na textové hodnoty pro web.
 */
data class PravidlaProWeb(
    val shoda: String,
    val viteznychSetu: Int,
    val rozhodujiciSet: String,
    val format: String,
) {
    companion object {
        /**
         * Adding a new Shoda or Format constant makes these exhaustive whens fail to compile until
         * it is mapped. The decider flag maps to "super_tie_break" or "normalni".
         */
        fun z(p: Pravidla): PravidlaProWeb =
            PravidlaProWeb(
                shoda = when (p.shoda) {
                    Shoda.STAR_POINT -> "star_point"
                    Shoda.VYHODA -> "vyhoda"
                    Shoda.GOLDEN_POINT -> "golden_point"
                },
                viteznychSetu = p.viteznychSetu,
                rozhodujiciSet = if (p.superTieBreakMistoRozhodujiciho) "super_tie_break" else "normalni",
                format = when (p.format) {
                    Format.AMERICANO -> "americano"
                    // VOLNE is the only format split in two: with volnaHraSety it becomes
                    // "volne_sety", otherwise "volne".
                    Format.VOLNE -> if (p.volnaHraSety) "volne_sety" else "volne"
                    Format.KLASICKY -> "klasicky"
                },
            )
    }
}
