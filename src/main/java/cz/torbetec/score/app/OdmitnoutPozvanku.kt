/*
 * Invoking an instance calls odmitnoutPozvanku on the ZapasViewModel it was constructed with.
 */
package cz.torbetec.score.app

internal class OdmitnoutPozvanku(private val viewModel: ZapasViewModel) {
    operator fun invoke() {
        viewModel.odmitnoutPozvanku()
    }
}
