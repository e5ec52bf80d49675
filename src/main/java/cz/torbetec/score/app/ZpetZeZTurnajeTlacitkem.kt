/*
 * Invoking an instance calls zpetZeZTurnaje on the ZapasViewModel it was constructed with.
 */
package cz.torbetec.score.app

internal class ZpetZeZTurnajeTlacitkem(private val viewModel: ZapasViewModel) {
    operator fun invoke() {
        viewModel.zpetZeZTurnaje()
    }
}
