/*
 * Invoking an instance calls otevriCasteOtazky on the ZapasViewModel it was constructed with.
 */
package cz.torbetec.score.app

internal class OtevriCasteOtazkyZPripravy(private val viewModel: ZapasViewModel) {
    operator fun invoke() {
        viewModel.otevriCasteOtazky()
    }
}
