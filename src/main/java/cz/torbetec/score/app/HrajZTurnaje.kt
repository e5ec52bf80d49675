/*
 * Passes the given KlientUctu.TurnajovyZapas unchanged to ZapasViewModel.hrajZTurnaje each time it
 * is invoked.
 */
package cz.torbetec.score.app

import cz.torbetec.score.sync.KlientUctu

internal class HrajZTurnaje(private val viewModel: ZapasViewModel) {
    operator fun invoke(zapas: KlientUctu.TurnajovyZapas) {
        viewModel.hrajZTurnaje(zapas)
    }
}
