/*
 * Invoking an instance calls prijmoutPozvanku on the ZapasViewModel it was constructed with.
 */
package cz.torbetec.score.app

internal class PrijmoutPozvanku(private val viewModel: ZapasViewModel) {
    operator fun invoke() {
        viewModel.prijmoutPozvanku()
    }
}
