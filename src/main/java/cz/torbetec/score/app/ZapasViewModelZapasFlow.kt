/*
 * Maps nullable matches to booleans via ZapasViewModelZapasMapovani, collecting the source afresh
 * on each collect.
 */
package cz.torbetec.score.app

import cz.torbetec.score.core.Zapas

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ZapasViewModelZapasFlow(private val flow: Flow<Zapas?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(ZapasViewModelZapasMapovani(collector))
    }
}
