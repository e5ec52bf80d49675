/*
 * Invoking an instance calls zavriSouhlasy on the ZapasViewModel it was constructed with.
 */
package cz.torbetec.score.app

internal class ZavriSouhlasy(private val viewModel: ZapasViewModel) {
    operator fun invoke() {
        viewModel.zavriSouhlasy()
    }
}
