/*
 * Each invocation delegates to otevriMojeZapasy on the ZapasViewModel given at construction.
 */
package cz.torbetec.score.app

internal class OtevriMojeZapasyZDomu(private val viewModel: ZapasViewModel) {
    operator fun invoke() {
        viewModel.otevriMojeZapasy()
    }
}
