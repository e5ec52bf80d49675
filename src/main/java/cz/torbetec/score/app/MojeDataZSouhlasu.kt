/*
 * Suspends on ZapasViewModel.mojeData and returns its ZapasViewModel.MojeData result unchanged.
 */
package cz.torbetec.score.app

internal class MojeDataZSouhlasu(private val viewModel: ZapasViewModel) {
    suspend operator fun invoke(): ZapasViewModel.MojeData = viewModel.mojeData()
}
