/*
 * Forwards a Souhlasy.Udaj and its povoleno flag, in that order, to ZapasViewModel.nastavNaServer.
 */
package cz.torbetec.score.app

import cz.torbetec.score.core.Souhlasy

internal class NastavNaServer(private val viewModel: ZapasViewModel) {
    operator fun invoke(udaj: Souhlasy.Udaj, povoleno: Boolean) {
        viewModel.nastavNaServer(udaj, povoleno)
    }
}
