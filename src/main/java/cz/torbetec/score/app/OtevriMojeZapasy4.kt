/*
 * Each invocation delegates to otevriMojeZapasy on the ZapasViewModel given at construction.
 */
package cz.torbetec.score.app

internal class OtevriMojeZapasy4(private val viewModel: ZapasViewModel) {
    operator fun invoke() {
        viewModel.otevriMojeZapasy()
    }
}
