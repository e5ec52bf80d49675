/*
 * Each invocation delegates to zavriSouhlasy on the ZapasViewModel given at construction.
 */
package cz.torbetec.score.app

internal class ZavriSouhlasyTlacitkem(private val viewModel: ZapasViewModel) {
    operator fun invoke() {
        viewModel.zavriSouhlasy()
    }
}
