/*
 * Each invocation delegates to zrusCekaniNaStart on the ZapasViewModel given at construction.
 */
package cz.torbetec.score.app

internal class ZrusCekaniNaStart(private val viewModel: ZapasViewModel) {
    operator fun invoke() {
        viewModel.zrusCekaniNaStart()
    }
}
