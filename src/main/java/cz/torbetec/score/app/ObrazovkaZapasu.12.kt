/*
 * Builds one card per match participant from the view model's participant and match state flows
 * and recomposes whenever either flow emits. Set boundaries and set statistics come from the view
 * model and are cached against the length of the match record. Each card shows who the participant
 * is or lets them pick a player slot, then their measured values, a heart-rate chart, per-set or
 * whole-match segments from PrubehTepu with the most demanding one highlighted, and personal
 * statistics for the chosen slot.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.core.Format
import cz.torbetec.score.core.PrubehTepu
import java.util.Locale

// Draws the list of match participants, each with their name, heart-rate and step values,
// set summaries and personal statistics.
@Composable
private fun Ucastnici(model: ZapasViewModel) {
    val ucastnici by model.ucastnici.collectAsState()
    val zapas by model.zapas.collectAsState()
    // Without a match state nothing is drawn at all, not even the closing note at the end.
    val stav = zapas?.stav ?: return
    // An empty participant list shows only the empty message; the early return also skips the
    // closing note.
    if (ucastnici.isEmpty()) {
        Text(
            stringResource(R.string.hraci_prazdno),
            style = MaterialTheme.typography.bodyMedium,
            color = pcBila.copy(alpha = 0.75f),
            fontSize = 14.sp,
            modifier = Modifier.padding(vertical = 8.dp)
        )
        return
    }
    // Zdroj na rozpad sad — stejný, jaký přikresluje graf minutáže.
    val konceSety = remember(zapas?.zaznam?.size) { model.konceSetu() }
    val sady = remember(zapas?.zaznam?.size) { model.statistikySad() }
    // Only the classic format or free sets split the match by set; otherwise the chart gets no set
    // boundaries and the segments cover the whole match.
    val poSadach = stav.pravidla.format == Format.KLASICKY ||
        stav.pravidla.volnaSety
    for (u in ucastnici) {
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    pcBila.copy(alpha = 0.06f),
                    RoundedCornerShape(20.dp)
                )
                .padding(horizontal = 18.dp, vertical = 14.dp)
        ) {
            val moje = u.hrac
            // Keyed by the participant's name, so each card keeps its own flag; it starts false,
            // hiding the slot choice for a participant who already has a slot.
            var jeTo by remember(u.jmeno) { mutableStateOf(false) }
            // The slot is a pair of team index and player index; getOrNull turns an out-of-range
            // player index into null, which makes the label fall back to the plain name.
            val jsemVe = moje?.let { (tym, i) -> stav.tymy[tym].hraci.getOrNull(i) }
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(
                    if (moje != null && jsemVe != null) {
                        stringResource(
                            R.string.ty_jsi, jsemVe,
                            nazevBarvy(stav.tymy[moje.first].barva)
                                .lowercase(Locale.ROOT)
                        )
                    } else {
                        u.jmeno
                    },
                    style = MaterialTheme.typography.titleLarge,
                    fontSize = 18.sp,
                    color = pcBila,
                    modifier = Modifier.weight(1f)
                )
                // The button appears only while a slot is chosen and the choice is still hidden;
                // pressing it opens the choice row below.
                if (moje != null && !jeTo) {
                    TextButton(onClick = { jeTo = true }) {
                        obsahTlacitkaRozbalit()
                    }
                }
            }
            // The choice row shows when no slot is chosen yet or after expanding; the callback
            // lets ucastniciVoleb set the flag back.
            if (moje == null || jeTo) {
                Text(
                    stringResource(R.string.kdo_jsi_ty),
                    fontSize = 13.sp,
                    color = pcBila.copy(alpha = 0.7f)
                )
                RadekVoleb {
                    ucastniciVoleb(
                        stav,
                        moje,
                        model,
                        jeTo
                    ) { jeTo = it }
                }
            }
            val h = u.hodnoty
            RadekHodnoty(
                stringResource(R.string.tep_prumer),
                h.tepPrumer?.toString()
            )
            RadekHodnoty(stringResource(R.string.tep_max), h.tepMax?.toString())
            RadekHodnoty(
                stringResource(R.string.kroky),
                h.kroky?.let(::tisice)
            )
            RadekHodnoty(
                stringResource(R.string.kalorie),
                h.kalorie?.let { "$it kcal" }
            )
            // Shown whenever at least one value was taken over rather than measured here.
            if (h.prevzato > 0) {
                Text(
                    stringResource(R.string.hraci_mereni_prevzato),
                    fontSize = 13.sp,
                    color = pcCerna,
                    modifier = Modifier
                        .padding(top = 6.dp)
                        .background(
                            pcMicek,
                            RoundedCornerShape(12.dp)
                        )
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                )
            }
            // A chart needs at least two samples that carry a heart rate; for example, five
            // samples with only one heart rate draw no chart.
            if (u.vzorky.count { it.tep != null } >= 2) {
                Text(
                    stringResource(R.string.graf_tepu),
                    fontSize = 13.sp,
                    color = pcBila.copy(alpha = 0.7f),
                    modifier = Modifier.padding(top = 8.dp)
                )
                GrafTepu(u.vzorky, if (poSadach) konceSety else emptyList())
            }
            // Recomputed when the sample count or the set boundaries change.
            val useky = remember(u.vzorky.size, konceSety) {
                PrubehTepu.poSetech(u.vzorky, konceSety, poSadach)
            }
            // Nothing is shown when there is no most demanding segment. Calories take priority
            // over average heart rate, a whole-match segment with no set number is labelled as set
            // 1, and a missing average shows as 0.
            PrubehTepu.nejnarocnejsi(useky)?.let { nejvic ->
                Text(
                    if (nejvic.kalorie != null) {
                        stringResource(
                            R.string.nejvic_energie,
                            nejvic.set ?: 1,
                            nejvic.kalorie!!
                        )
                    } else {
                        stringResource(
                            R.string.nejvic_tep,
                            nejvic.set ?: 1,
                            nejvic.tepPrumer ?: 0
                        )
                    },
                    fontSize = 15.sp,
                    fontWeight = FontWeight(800),
                    color = pcMicek,
                    modifier = Modifier.padding(top = 6.dp)
                )
            }
            // Když zápas proběhl po sadách, hodnoty se ukáží po každé z nich, jinak za celý zápas.
            for (u2 in useky) {
                Column(Modifier.padding(top = 6.dp)) {
                    // A segment with a set number is labelled with it; one without covers the
                    // whole match.
                    val popisek = u2.set?.let { stringResource(R.string.set_cislo, it) }
                        ?: stringResource(R.string.cely_zapas)
                    Text(
                        "$popisek · ${stringResource(R.string.minut, u2.minut.toInt())}",
                        fontSize = 14.sp,
                        fontWeight = FontWeight(700),
                        color = pcBila
                    )
                    // listOfNotNull drops missing values, so a segment with only a maximum heart
                    // rate yields just "max 170", and one with no values yields an empty line.
                    val radek = listOfNotNull(
                        u2.tepPrumer?.let { "${stringResource(R.string.tep_prumer)} $it" },
                        u2.tepMax?.let { "max $it" },
                        u2.kalorie?.let { "$it kcal" },
                        u2.kroky?.let {
                            "${tisice(it)} ${stringResource(R.string.kroky).lowercase()}"
                        }
                    ).joinToString(" · ")
                    Text(
                        radek,
                        fontSize = 13.sp,
                        color = pcBila.copy(alpha = 0.75f)
                    )
                }
            }
            // Personal numbers come only from the first set-statistics entry, matched on team and
            // order; they are null with no slot, no statistics or no match.
            val cisla = moje?.let { (tym, i) ->
                sady.firstOrNull()?.hraci
                    ?.entries
                    ?.firstOrNull { it.key.tym == tym && it.key.poradi == i }
                    ?.value
            }
            if (moje != null) {
                Text(
                    stringResource(R.string.moje_statistiky),
                    fontSize = 13.sp,
                    color = pcBila.copy(alpha = 0.7f),
                    modifier = Modifier.padding(top = 8.dp)
                )
                // Statistics are drawn only when they exist and neco is set; the displayed name
                // falls back to the participant's name when the player index is out of range.
                if (cisla != null && cisla.neco) {
                    CislaHrace(
                        stav.tymy[moje.first].hraci.getOrElse(moje.second) { u.jmeno },
                        moje.first,
                        cisla
                    )
                }
                // A null result counts as zero returns, so this note also appears when no
                // statistics were found.
                if ((cisla?.returnCelkem ?: 0) == 0) {
                    Text(
                        stringResource(R.string.return_bez_stran),
                        fontSize = 12.sp,
                        color = pcBila.copy(alpha = 0.55f)
                    )
                }
            }
        }
    }
    // The closing note follows all cards and appears only when a match state exists and the list
    // is not empty.
    Text(
        stringResource(R.string.hraci_jen_v_telefonu),
        style = MaterialTheme.typography.bodyMedium,
        color = pcBila.copy(alpha = 0.55f),
        fontSize = 12.sp,
        modifier = Modifier.padding(top = 4.dp)
    )
}
