/*
 * Renders one Volba per sharing mode inside a FlowRow and marks the mode equal to the current
 * sdileni rezim as selected. Clicking a mode calls model.nastavSdileni with that mode and the
 * current bezJmen flag, so only the mode changes.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import cz.torbetec.score.R
import cz.torbetec.score.core.Ulozeni

/** Volby režimu sdílení; turnajový zápas volbu „ne" nemá. */
internal class SdileniVolbyLambda(private val model: ZapasViewModel, private val sdileni: State<Ulozeni.Sdileni>) {
    @Composable
    operator fun invoke(radekVoleb: FlowRowScope) {
        // The list order is the display order, and dropping "ne" for a turnajovy match leaves
        // three choices.
        val rezimy = listOf(
            "ne",
            "liche",
            "set",
            "live",
        ).filterNot { it == "ne" && model.jeTurnajovy }
        for (rezim in rezimy) {
            // Any unmatched string falls back to the sdileni_ne label; the click lambda reads
            // sdileni.value when clicked, not during composition.
            Volba(
                stringResource(
                    when (rezim) {
                        "liche" -> R.string.sdileni_liche
                        "set" -> R.string.sdileni_set
                        "live" -> R.string.sdileni_live
                        else -> R.string.sdileni_ne
                    },
                ),
                rezim == sdileni.value.rezim,
                { model.nastavSdileni(rezim, sdileni.value.bezJmen) },
            )
        }
    }
}
