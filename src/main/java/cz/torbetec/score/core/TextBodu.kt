/*
 * Turns a team's raw point count into its scoreboard label: tennis names during a game, the plain
 * count in every other phase.
 */
package cz.torbetec.score.core

/** Textové zobrazení bodů: 0, 15, 30, 40, AD<n>, SP. */
object TextBodu {
    const val SP = "SP"

    fun pro(stav: StavZapasu, tym: TymId): String = when (stav.faze) {
        Faze.GEM -> {
            val moje = stav.body[tym]
            val souper = stav.body[tym.druhy]
            when {
                moje >= 3 && souper >= 3 -> when {
                    // At deuce under the STAR_POINT rule, the label is 40 until two advantages
                    // have been wasted, and SP after that.
                    moje == souper && stav.pravidla.shoda == Shoda.STAR_POINT ->
                        if (stav.promarneneVyhody >= 2) SP else "40"
                    moje == souper -> "40"
                    // The leader's label is the number of wasted advantages plus one, so one
                    // wasted advantage gives AD2.
                    moje > souper -> "AD" + (stav.promarneneVyhody + 1)
                    else -> "40"
                }
                else -> when (moje) {
                    0 -> "0"
                    1 -> "15"
                    2 -> "30"
                    else -> "40"
                }
            }
        }
        else -> stav.body[tym].toString()
    }
}
