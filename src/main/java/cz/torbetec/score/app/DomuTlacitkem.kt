/*
 * Each invocation delegates to domu on the ZapasViewModel given at construction.
 */
package cz.torbetec.score.app

internal class DomuTlacitkem(private val viewModel: ZapasViewModel) {
    operator fun invoke() {
        viewModel.domu()
    }
}
