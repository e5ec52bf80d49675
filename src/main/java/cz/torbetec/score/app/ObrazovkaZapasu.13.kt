/*
 * Helpers for the match screen: text formatting of counts and large numbers, a canvas chart of
 * heart rate over time split into sets, and a label-value row. GrafTepu sorts the samples by time
 * and maps each time and rate to canvas coordinates. It then draws set dividers with their labels,
 * the minimum and maximum rates, and a curve that breaks where a rate is missing.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.core.PrubehTepu

private fun ucastniciCteniStavu(state: MutableState<Boolean>): Boolean = state.value
private fun ucastniciZapisStavu(state: MutableState<Boolean>, hodnota: Boolean) { state.value = hodnota }

/**
 * The whole must not be zero, or the integer division throws.
 */
private fun zCelku(cast: Int, celek: Int): String {
    // Adding half the whole rounds to the nearest percent: 1 of 3 gives (100 + 1) / 3 = 33, and 2
    // of 3 gives 201 / 3 = 67.
    val procenta: Int = (cast * 100 + celek / 2) / celek
    return "$cast z $celek ($procenta %)"
}

// Thousands are grouped with plain spaces, whatever separator the locale uses.
@android.annotation.SuppressLint("DefaultLocale")
private fun tisice(n: Int): String {
    val fmt: String = String.format("%,d", n)
    // In an English locale, 1234567 formats as "1,234,567" and becomes "1 234 567".
    return fmt.replace(',', ' ').replace('\u00A0', ' ')
}

@Composable
private fun GrafTepu(vzorky: List<PrubehTepu.Vzorek>, casySetu: List<Long>) {
    val mereni = rememberTextMeasurer()
    val stylPopisku = MaterialTheme.typography.labelSmall
        .copy(color = pcBila.copy(alpha = 0.6f), fontSize = 10.sp)
    // Set times cut the match into one more segment than there are times, so two set times need
    // three labels. Labels are resolved here because stringResource cannot be called inside the
    // draw block.
    val popiskySetu = (1..(casySetu.size + 1)).map { poradi -> stringResource(R.string.set_cislo, poradi) }
    val barvaMicku = pcMicek
    Canvas(Modifier.fillMaxWidth().height(170.dp).padding(top = 4.dp)) {
        val serazene: List<PrubehTepu.Vzorek> = vzorky.sortedBy { it.cas }
        val tepy: List<Int> = serazene.mapNotNull { it.tep }
        // At least two rates are needed for a line and a value range.
        if (tepy.size < 2) return@Canvas
        val casZac: Long = serazene.first().cas
        val casKon: Long = serazene.last().cas
        val casOd: Long = casZac + 1L
        // The end is kept at least one unit after the start, so the time span is never zero, even
        // when all samples share one time.
        val casDo: Long = casKon.coerceAtLeast(casOd)
        // A margin of 5 is added on each side, so rates from 120 to 160 give an axis from 115 to
        // 165.
        val minTep = (tepy.min() - 5).toFloat(); val maxTep = (tepy.max() + 5).toFloat()
        val okraj = 30f; val sirka = size.width - okraj; val vyska = size.height - 16f
        // Only set times strictly inside the span become boundaries. Consecutive boundary pairs
        // are the segments, indexed from 0.
        val casyHranic = listOf(casZac) + casySetu.filter { it >= casOd && it < casDo } + listOf(casDo)
        casyHranic.zipWithNext().forEachIndexed { i, (casA, casB) ->
            val x: Float = grafTepuX(okraj, sirka, casZac, casDo, casA)
            // The first segment starts at the left edge, so it gets no divider.
            if (i > 0)
                drawLine(pcBila.copy(alpha = 0.25f), Offset(x, 0f), Offset(x, vyska), strokeWidth = 2f)
            if (casySetu.isNotEmpty())
                drawText(mereni, popiskySetu.getOrNull(i) ?: "", Offset(x + 6f, vyska + 2f), stylPopisku)
        }
        // The extremes are labelled in the left margin, raised 6 px to line up with their level.
        drawText(mereni, tepy.max().toString(), Offset(0f, grafTepuY(vyska, minTep, maxTep, tepy.max()) - 6f), stylPopisku)
        drawText(mereni, tepy.min().toString(), Offset(0f, grafTepuY(vyska, minTep, maxTep, tepy.min()) - 6f), stylPopisku)
        var predchozi: Offset? = null
        for (vz in serazene) {
            val tep = vz.tep
            // A sample without a heart rate breaks the curve.
            if (tep == null) { predchozi = null; continue }
            val bod = Offset(grafTepuX(okraj, sirka, casZac, casDo, vz.cas), grafTepuY(vyska, minTep, maxTep, tep))
            predchozi?.let { drawLine(barvaMicku, it, bod, strokeWidth = 4f) }
            predchozi = bod
        }
    }
}

@Composable
private fun RadekHodnoty(stitek: String, hodnota: String?) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        Text(stitek, Modifier.weight(1f), color = pcBila.copy(alpha = 0.7f), fontSize = 15.sp)
        // A missing value shows as a dash.
        Text(hodnota ?: "\u2014", color = pcBila, fontSize = 15.sp, fontWeight = FontWeight(700))
    }
}
