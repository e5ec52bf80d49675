/*
 * Passes the povoleno flag straight to ZapasViewModel.nastavSbiraniZdravi and adds no logic of its
 * own.
 */
package cz.torbetec.score.app

internal class NastavSbiraniZdraviZPripravy(private val viewModel: ZapasViewModel) {
    operator fun invoke(povoleno: Boolean) {
        viewModel.nastavSbiraniZdravi(povoleno)
    }
}
