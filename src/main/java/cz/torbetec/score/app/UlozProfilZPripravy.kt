/*
 * Hands both string arguments, in the same order, to ZapasViewModel.ulozProfil when invoked.
 */
package cz.torbetec.score.app

internal class UlozProfilZPripravy(private val viewModel: ZapasViewModel) {
    operator fun invoke(first: String, second: String) {
        viewModel.ulozProfil(first, second)
    }
}
