/*
 * Composable pieces that let the user pick who serves first and show notes. KdoPodava shows one
 * choice per team, labelled with that team's currently chosen starting player. For teams with more
 * than one player, it also adds a row that picks the starting player within the team. Nothing here
 * holds state: the current team and indices come in as parameters, and every tap is passed back
 * through a callback. The caller must store the new value and recompose.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.core.TymId

@Composable
private fun KdoPodava(
    jmenaA: List<String>, jmenaB: List<String>, podavaTym: TymId, prvniA: Int, prvniB: Int,
    zmenTym: (TymId) -> Unit, zmenPoradiA: (Int) -> Unit, zmenPoradiB: (Int) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            stringResource(R.string.prvni_gem_podava),
            color = pcBila.copy(alpha = 0.75f),
            style = MaterialTheme.typography.bodyMedium,
            fontSize = 14.sp,
        )
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // coerceIn clamps the starting index into the list's range, so prvniA = 3 with two
            // names labels the button with index 1. It needs a non-empty list, because coerceIn
            // throws on an empty range.
            Volba(jmenaA[prvniA.coerceIn(jmenaA.indices)], podavaTym == TymId.A) { zmenTym(TymId.A) }
            Volba(jmenaB[prvniB.coerceIn(jmenaB.indices)], podavaTym == TymId.B) { zmenTym(TymId.B) }
        }
        // Pořadí v týmu se volí jen u týmů s více hráči.
        if (jmenaA.size > 1) PoradiVTymu(stringResource(R.string.v_prvnim_tymu_zacina), jmenaA, prvniA, zmenPoradiA)
        if (jmenaB.size > 1) PoradiVTymu(stringResource(R.string.ve_druhem_tymu_zacina), jmenaB, prvniB, zmenPoradiB)
    }
}

@Composable
private fun PoradiVTymu(
    nadpis: String, jmena: List<String>, vybrany: Int, zmen: (Int) -> Unit,
) {
    Text(
        nadpis,
        color = pcBila.copy(alpha = 0.75f),
        style = MaterialTheme.typography.bodyMedium,
        fontSize = 14.sp,
    )
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each button passes its own index to zmen. Only the index equal to vybrany is marked, so
        // a vybrany outside the list marks none.
        jmena.forEachIndexed { i, jmeno -> Volba(jmeno, i == vybrany) { zmen(i) } }
    }
}

/** Neklikatelná poznámka. Se zadanou barvou se ukáže jako plná banda přes celou šířku. */
@Composable
fun Poznamka(text: String, barva: Color? = null) {
    // A null colour gives dimmed text that keeps the surrounding layout. Any colour switches to
    // black text on a padded band.
    if (barva == null) {
        Text(
            text,
            color = pcBila.copy(alpha = 0.7f),
            style = MaterialTheme.typography.bodyMedium,
            fontSize = 14.sp,
        )
    } else {
        Text(
            text,
            color = pcCerna,
            style = MaterialTheme.typography.bodyMedium,
            fontSize = 14.sp,
            modifier = Modifier
                .fillMaxWidth()
                .background(barva)
                .padding(12.dp),
        )
    }
}
