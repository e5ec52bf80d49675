/*
 * Wraps model.dosliSouhlas as a suspend function of CoroutineScope and never uses the scope.
 */
package cz.torbetec.score.app

import kotlinx.coroutines.CoroutineScope

internal class ZapasViewModelDosliSouhlas(private val model: ZapasViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        model.dosliSouhlas()
    }
}
