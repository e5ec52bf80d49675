/*
 * Each invocation delegates to obnovZTurnaje on the ZapasViewModel given at construction.
 */
package cz.torbetec.score.app

internal class ObnovZTurnaje(private val viewModel: ZapasViewModel) {
    operator fun invoke() {
        viewModel.obnovZTurnaje()
    }
}
