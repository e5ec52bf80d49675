/*
 * Forwards true for a non-null account and false for null, one emit per upstream value with
 * repeats kept.
 */
package cz.torbetec.score.app

import cz.torbetec.score.data.UlozisteServeru

import kotlinx.coroutines.flow.FlowCollector

class ZapasViewModelUcetMapovani(private val collector: FlowCollector<Boolean>) : FlowCollector<UlozisteServeru.Ucet?> {
    override suspend fun emit(value: UlozisteServeru.Ucet?) {
        collector.emit(value != null)
    }
}
