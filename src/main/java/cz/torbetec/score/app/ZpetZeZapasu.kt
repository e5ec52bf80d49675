/*
 * Each invocation delegates to zpetZeZapasu on the ZapasViewModel given at construction.
 */
package cz.torbetec.score.app

internal class ZpetZeZapasu(private val viewModel: ZapasViewModel) {
    operator fun invoke() {
        viewModel.zpetZeZapasu()
    }
}
