/*
 * Each invocation delegates to otevriZTurnaje on the ZapasViewModel given at construction.
 */
package cz.torbetec.score.app

internal class OtevriZTurnajeZDomu(private val viewModel: ZapasViewModel) {
    operator fun invoke() {
        viewModel.otevriZTurnaje()
    }
}
