/*
 * Passes the povoleno flag unchanged to ZapasViewModel.nastavSbiraniZdravi each time it is
 * invoked.
 */
package cz.torbetec.score.app

internal class NastavSbiraniZdraviZSouhlasu(private val viewModel: ZapasViewModel) {
    operator fun invoke(povoleno: Boolean) {
        viewModel.nastavSbiraniZdravi(povoleno)
    }
}
