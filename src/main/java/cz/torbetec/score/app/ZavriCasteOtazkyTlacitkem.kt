/*
 * Each invocation delegates to zavriCasteOtazky on the ZapasViewModel given at construction.
 */
package cz.torbetec.score.app

internal class ZavriCasteOtazkyTlacitkem(private val viewModel: ZapasViewModel) {
    operator fun invoke() {
        viewModel.zavriCasteOtazky()
    }
}
