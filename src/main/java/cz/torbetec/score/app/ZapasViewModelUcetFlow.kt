/*
 * Collects the nullable account source through ZapasViewModelUcetMapovani, restarting the source
 * on every collect call.
 */
package cz.torbetec.score.app

import cz.torbetec.score.data.UlozisteServeru

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Stav účtu zúžený na jeho přítomnost.
class ZapasViewModelUcetFlow(private val flow: Flow<UlozisteServeru.Ucet?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(ZapasViewModelUcetMapovani(collector))
    }
}
