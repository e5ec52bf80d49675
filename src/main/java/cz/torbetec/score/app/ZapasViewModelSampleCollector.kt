/*
 * Receives (source, value) pairs and folds each accepted sample into the first participant on the
 * model, then saves. A sample counts only on the match screen, only before the match ends, only
 * with measuring allowed, and only from the first source that sent one.
 */
package cz.torbetec.score.app

import cz.torbetec.score.core.Faze
import cz.torbetec.score.core.Hodnoty
import cz.torbetec.score.core.PrubehTepu
import cz.torbetec.score.core.Souhlasy
import cz.torbetec.score.core.Ucastnik
import cz.torbetec.score.core.Zapas

import kotlinx.coroutines.flow.FlowCollector

internal class ZapasViewModelSampleCollector(
    private val model: ZapasViewModel,
) : FlowCollector<Pair<String, String>> {

    override suspend fun emit(value: Pair<String, String>) {
            val (zdroj, hodnota) = value
            if (model._obrazovka.value != Obrazovka.Zapas) return
            // Po konci zápasu se vzorky zahazují.
            if (model._zapas.value?.stav?.faze == Faze.KONEC) return
            // Vzorky se berou, jen když je měření povolené.
            if (!model._souhlasy.value.meritSmi) return
            // Vzorky se berou jen z hodinek, které se ozvaly jako první.
            val hod = model.hodinkyZapasu
            // The first sample's source becomes the match watch, and samples from any other source
            // are dropped after that.
            if (hod == null) model.hodinkyZapasu = zdroj else if (hod != zdroj) return
            // With no participants, one is built from jmenoSHodinkami() and empty Hodnoty.
            val ma = model._ucastnici.value.firstOrNull()
                ?: model.jmenoSHodinkami().let { Ucastnik(it, Hodnoty()) }
            // A participant with no player gets vychozi?.ja, which can itself be null.
            val miri = if (ma.hrac == null) ma.copy(hrac = model.vychozi?.ja) else ma
            val hodnoty = miri.hodnoty.pridej(hodnota)
            val vzorek = PrubehTepu.vzorek(hodnota, System.currentTimeMillis(), hodnoty)
            // Spolu vždy: aktuální hodnoty i průběh vzorků.
            model._ucastnici.value = listOf(miri.copy(hodnoty = hodnoty, vzorky = miri.vzorky + vzorek))
            // Uloží se hned s každým vzorkem.
            model.uloz()
    }
}
