/*
 * Passes okenko and the nullable hodnota, including null, straight to ZapasViewModel.nastavOkenko.
 */
package cz.torbetec.score.app

internal class NastavOkenko(private val viewModel: ZapasViewModel) {
    operator fun invoke(okenko: String, hodnota: Boolean?) {
        viewModel.nastavOkenko(okenko, hodnota)
    }
}
