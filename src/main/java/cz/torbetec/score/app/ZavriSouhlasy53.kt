/*
 * Each invocation delegates to zavriSouhlasy on the ZapasViewModel given at construction.
 */
package cz.torbetec.score.app

internal class ZavriSouhlasy53(private val viewModel: ZapasViewModel) {
    operator fun invoke() {
        viewModel.zavriSouhlasy()
    }
}
