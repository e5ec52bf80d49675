/*
 * Lists every player of teams A and B as a selectable Volba, each labelled with the name and the
 * team colour. Picking one calls model.zvolSebe with that team and index, then sets meni to false.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import cz.torbetec.score.core.StavZapasu
import cz.torbetec.score.core.TymId

/** Výběr sebe mezi hráči obou týmů. */
private class UcastniciLambda(private val stav: StavZapasu, private val vybrany: Pair<TymId, Int>?, private val model: ZapasViewModel, private val meni: MutableState<Boolean>) {
    @Composable
    operator fun invoke(radekVoleb: FlowRowScope) {
        for (tym in listOf(
            TymId.A,
            TymId.B,
        )) {
            // The colour name is computed once per team and lowercased, so each label reads "jmeno
            // · barva".
            val barva = nazevBarvy(stav.tymy[tym].barva).lowercase()
            for ((i, jmeno) in stav.tymy[tym].hraci.withIndex()) {
                // Selection compares the (team, index) pair, so players with the same name stay
                // distinct; when vybrany is null, nothing is selected.
                Volba(
                    "$jmeno · $barva",
                    vybrany == tym to i,
                    {
                        model.zvolSebe(tym, i)
                        meni.value = false
                    },
                )
            }
        }
    }
}
