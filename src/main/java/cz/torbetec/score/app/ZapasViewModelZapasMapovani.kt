/*
 * Sends false for a null match or one whose stav.faze is KONEC, and true for any other phase.
 */
package cz.torbetec.score.app

import cz.torbetec.score.core.Faze
import cz.torbetec.score.core.Zapas

import kotlinx.coroutines.flow.FlowCollector

// True, dokud existuje zápas, který ještě neskončil.
class ZapasViewModelZapasMapovani(private val collector: FlowCollector<Boolean>) : FlowCollector<Zapas?> {
    override suspend fun emit(value: Zapas?) {
        collector.emit(value != null && value.stav.faze != Faze.KONEC)
    }
}
