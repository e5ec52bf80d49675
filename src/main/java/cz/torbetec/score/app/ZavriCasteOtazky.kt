/*
 * Invoking an instance calls zavriCasteOtazky on the ZapasViewModel it was constructed with.
 */
package cz.torbetec.score.app

internal class ZavriCasteOtazky(private val viewModel: ZapasViewModel) {
    operator fun invoke() {
        viewModel.zavriCasteOtazky()
    }
}
