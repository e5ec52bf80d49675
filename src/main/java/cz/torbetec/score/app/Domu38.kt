/*
 * Each invocation delegates to domu on the ZapasViewModel given at construction.
 */
package cz.torbetec.score.app

internal class Domu38(private val viewModel: ZapasViewModel) {
    operator fun invoke() {
        viewModel.domu()
    }
}
