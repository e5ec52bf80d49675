/*
 * Invoking an instance calls otevriSouhlasy on the ZapasViewModel it was constructed with.
 */
package cz.torbetec.score.app

internal class OtevriSouhlasyZPripravy(private val viewModel: ZapasViewModel) {
    operator fun invoke() {
        viewModel.otevriSouhlasy()
    }
}
