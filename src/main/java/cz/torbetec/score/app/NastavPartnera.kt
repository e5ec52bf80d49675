/*
 * Passes partner and povoleno unchanged, in order, to ZapasViewModel.nastavPartnera when invoked.
 */
package cz.torbetec.score.app

internal class NastavPartnera(private val viewModel: ZapasViewModel) {
    operator fun invoke(partner: String, povoleno: Boolean) {
        viewModel.nastavPartnera(partner, povoleno)
    }
}
