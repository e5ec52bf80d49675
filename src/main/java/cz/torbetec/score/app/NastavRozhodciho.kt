/*
 * Passes the povoleno flag unchanged to ZapasViewModel.nastavRozhodciho each time it is invoked.
 */
package cz.torbetec.score.app

internal class NastavRozhodciho(private val viewModel: ZapasViewModel) {
    operator fun invoke(povoleno: Boolean) {
        viewModel.nastavRozhodciho(povoleno)
    }
}
