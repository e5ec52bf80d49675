/*
 * Holds a two-state speech setting that can be cycled with wraparound through dalsi.
 */
package cz.torbetec.score.app

import cz.torbetec.score.R

/** Režim mluveného oznamování skóre. */
enum class RezimHlasu {
    VYPNUTO, MLUVIT;

    val mluví: Boolean get() = this == MLUVIT

    /** Další režim v pořadí, po posledním zase první. */
    val dalsi: RezimHlasu
        get() = entries[(ordinal + 1) % entries.size]

    /**
     * Returns a string resource id, not text, so callers resolve it through resources.
     */
    val popis: Int
        get() = when (this) {
            VYPNUTO -> R.string.hlas_vypnuty
            MLUVIT -> R.string.hlas_cte_skore
        }
}
