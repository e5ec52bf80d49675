/*
 * Each invocation delegates to zpetZeZTurnaje on the ZapasViewModel given at construction.
 */
package cz.torbetec.score.app

internal class ZpetZeZTurnaje(private val viewModel: ZapasViewModel) {
    operator fun invoke() {
        viewModel.zpetZeZTurnaje()
    }
}
