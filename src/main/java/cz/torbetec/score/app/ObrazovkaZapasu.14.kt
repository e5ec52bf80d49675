/*
 * Shows match statistics for the two teams, one set at a time. The match state is collected from
 * ZapasViewModel, and the per-set figures are recomputed only when the number of records changes.
 * When there is more than one entry, a picker chooses which one to show. Rows specific to serving
 * appear only when the match has a referee, and team names are coloured from a static composition
 * local.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R

/** Barvy týmů A a B. */
private val LocalBarvyTymu: ProvidableCompositionLocal<Pair<Color, Color>> = staticCompositionLocalOf {
    // Default pair used when no provider supplies one: the first colour is team A and the second
    // is team B.
    pcModraSvetla to pcCervena
}

@Composable
private fun Statistiky(model: ZapasViewModel) {
    val zapas by model.zapas.collectAsState()
    // Statistiky se přepočítají při změně počtu záznamů
    val velikostZaznamu = zapas?.zaznam?.size
    // Keyed on the record count alone, so a change to the match that keeps the count the same
    // reuses the old statistics. A null match or record list gives a null key.
    val sady = remember(velikostZaznamu) { model.statistikySad() }
    // An empty list shows only the placeholder text, and the return skips the header and every
    // row.
    if (sady.isEmpty()) {
        Text(
            stringResource(R.string.zatim_nic),
            color = pcBila.copy(alpha = 0.7f),
            fontSize = 15.sp,
            modifier = Modifier.padding(top = 12.dp),
            style = MaterialTheme.typography.bodyMedium
        )
        return
    }
    // The selection resets to the first entry whenever the number of entries changes.
    var vybrana by remember(sady.size) { mutableStateOf(0) }
    val jmena = model.jmenaTymu()
    if (sady.size > 1) {
        RadekVoleb {
            // An entry whose set is null is labelled as the whole match; any other entry is
            // labelled with its set number.
            sady.forEachIndexed { i, s ->
                val popis = s.set?.let { stringResource(R.string.set_cislo, it) }
                    ?: stringResource(R.string.cely_zapas)
                Volba(popis, i == vybrana) { vybrana = i }
            }
        }
    }
    // Falls back to the first entry if the stored index is outside the current list.
    val s = if (vybrana in sady.indices) sady[vybrana] else sady.first()

    // Hlavička: jména týmů v barvách týmů
    Row(Modifier.fillMaxWidth().padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        val (barvaA, barvaB) = LocalBarvyTymu.current
        // A missing name is shown as empty text, so the header keeps its two equal-weight columns.
        Text(jmena.getOrElse(0) { "" }, modifier = Modifier.weight(1f),
            color = barvaA, fontSize = 13.sp, style = MaterialTheme.typography.titleLarge)
        Text(jmena.getOrElse(1) { "" }, modifier = Modifier.weight(1f),
            color = barvaB, fontSize = 13.sp,
            textAlign = TextAlign.End, style = MaterialTheme.typography.titleLarge)
    }

    // Jen data, která dávají smysl pro daný režim (s rozhodčím / bez rozhodčího)
    if (s.maRozhodciho) {
        // Aces, double faults and first-serve success are shown only when a referee recorded who
        // served.
        RadekStatistiky(stringResource(R.string.st_esa), s.a.esa, s.b.esa)
        RadekStatistiky(stringResource(R.string.st_dvojchyby), s.a.dvojchyby, s.b.dvojchyby)
        RadekProcent(stringResource(R.string.st_uspesnost_1),
            s.a.prvniServisProcenta, s.a.poPrvnimCelkem, s.a.podaniCelkem,
            s.b.prvniServisProcenta, s.b.poPrvnimCelkem, s.b.podaniCelkem)
    }
    // Points won after a first serve are shown in both modes, each as a percentage with won and
    // total counts.
    RadekProcent(stringResource(R.string.st_po_1),
        s.a.poPrvnimProcenta, s.a.poPrvnimVyhrane, s.a.poPrvnimCelkem,
        s.b.poPrvnimProcenta, s.b.poPrvnimVyhrane, s.b.poPrvnimCelkem)
    if (s.maRozhodciho) {
        RadekProcent(stringResource(R.string.st_po_2),
            s.a.poDruhemProcenta, s.a.poDruhemVyhrane, s.a.poDruhemCelkem,
            s.b.poDruhemProcenta, s.b.poDruhemVyhrane, s.b.poDruhemCelkem)
    }
    // Brejkboly: odvrácené / celkem
    RadekStatistiky(stringResource(R.string.st_brejkboly),
        s.a.brejkboluOdvraceno, s.b.brejkboluOdvraceno,
        "${s.a.brejkboluOdvraceno}/${s.a.brejkboluCelkem}",
        "${s.b.brejkboluOdvraceno}/${s.b.brejkboluCelkem}")
    // Serve figures per player follow the break points in both modes.
    PodaniPoHracich(s)
    // Without a referee, a note is added under the reduced set of rows.
    if (!s.maRozhodciho) {
        Text(stringResource(R.string.st_bez_rozhodciho), color = pcBila.copy(alpha = 0.5f),
            fontSize = 12.sp, modifier = Modifier.padding(top = 12.dp), style = MaterialTheme.typography.bodyMedium)
    }
}
