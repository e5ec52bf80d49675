/*
 * Forwards a suspending call to ZapasViewModel.smazUcetServeru and returns its String result
 * unchanged.
 */
package cz.torbetec.score.app

internal class SmazUcetServeruZPripravy(private val viewModel: ZapasViewModel) {
    suspend operator fun invoke(): String = viewModel.smazUcetServeru()
}
