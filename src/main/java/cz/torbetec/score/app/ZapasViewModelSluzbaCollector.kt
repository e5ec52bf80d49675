/*
 * Starts ZapasSluzba on true and stops it on false, with the view model's Application as context.
 */
package cz.torbetec.score.app

import cz.torbetec.score.most.ZapasSluzba

import kotlinx.coroutines.flow.FlowCollector

internal class ZapasViewModelSluzbaCollector(private val model: ZapasViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) ZapasSluzba.spust(model.getApplication()) else ZapasSluzba.zastav(model.getApplication())
    }
}
