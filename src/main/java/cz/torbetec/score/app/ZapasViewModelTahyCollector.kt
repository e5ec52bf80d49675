/*
 * Handles each watch move. TahyHodinek.rozhodni judges the move against the last order MostHodinek
 * confirmed for its relace and against the current match id. The move is then applied to the view
 * model and confirmed, or only confirmed, or only answered. Every path ends with odpovezHodinkam,
 * except an accepted move without a relace.
 */
package cz.torbetec.score.app

import cz.torbetec.score.core.TymId
import cz.torbetec.score.most.MostHodinek
import cz.torbetec.score.most.TahyHodinek

import kotlinx.coroutines.flow.FlowCollector

internal class ZapasViewModelTahyCollector(private val model: ZapasViewModel) : FlowCollector<TahyHodinek.Tah> {
    override suspend fun emit(tah: TahyHodinek.Tah) {
        // A "?" is a query, not a move, and is answered without checking order or match.
        if (tah.tah == MostHodinek.DOTAZ) {
            model.odpovezHodinkam()
            return
        }
        // Poslední potvrzené pořadí tahu dané relace.
        val r = tah.relace
        val zapsano = r?.let { MostHodinek.posledni(model.getApplication(), it) }
        val idZapasu = model.aktualniId
        // The match id goes to rozhodni only while _zapas holds a match; otherwise it gets null.
        val co = TahyHodinek.rozhodni(tah, zapsano, if (model._zapas.value == null) null else idZapasu)
        when (co) {
            TahyHodinek.Co.ZAPSAT -> {
                // The order is confirmed before the move is applied, and a null poradi with a
                // relace throws at !!.
                r?.let { MostHodinek.potvrd(model.getApplication(), it, tah.poradi!!) }
                val sRelaci = r != null
                when (tah.tah) {
                    "A" -> model.bod(TymId.A, nacteno = sRelaci)
                    "B" -> model.bod(TymId.B, nacteno = sRelaci)
                    "T" -> model.zvolTieBreak(true)
                    "D" -> model.zvolTieBreak(false)
                    "K" ->
                        if (model.jeVolnaHra) model.dohrat()
                        else model.ukoncitDohratPriste()
                    "Z" -> model.zpet()
                    else ->
                        // „P" + tým (A/B) + číslice: volba podávajícího.
                        if (tah.tah.length == 3 && tah.tah[0] == 'P') {
                            // Any letter but A picks team B, so "PC3" chooses B with digit 3.
                            val t = if (tah.tah[1] == 'A') TymId.A else TymId.B
                            // A non-digit third character ignores the move.
                            tah.tah[2].digitToIntOrNull()?.let {
                                model.zvolPodavajiciho(t, it)
                            }
                        }
                }
                if (r != null) model.odpovezHodinkam()
            }
            // The move is not applied, yet its order is still confirmed.
            TahyHodinek.Co.CIZI_ZAPAS -> {
                r?.let {
                    MostHodinek.potvrd(model.getApplication(), it, tah.poradi!!)
                }
                model.odpovezHodinkam()
            }
            else ->
                model.odpovezHodinkam()
        }
    }
}
