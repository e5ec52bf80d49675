/*
 * Shows a match's per-set score as one row per team, and offers helpers that format elapsed
 * minutes and copy or share a match link. The set list combines the finished sets with the current
 * game count while play continues. Both team rows read from that same list, so their columns line
 * up. The link helpers stand apart from the composable and need only a Context.
 */
package cz.torbetec.score.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cz.torbetec.score.R
import cz.torbetec.score.core.Faze
import cz.torbetec.score.core.StavZapasu
import cz.torbetec.score.core.TymId

/** Skóre obou týmů v dohraných setech, případně i v rozehraném setu. */
@Composable
private fun VysledekPoSetech(zapasu: StavZapasu) {
    // The running set is added only before the match ends and once a game has been played, so a
    // fresh 0:0 set is not listed.
    val probiha = zapasu.faze != Faze.KONEC && zapasu.gemy.a + zapasu.gemy.b > 0
    val sety = zapasu.dohraneSety.map { it.a to it.b } +
        if (probiha) listOf(zapasu.gemy.a to zapasu.gemy.b) else emptyList()
    // With no finished sets and no games played, nothing is drawn at all.
    if (sety.isEmpty()) return
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(pcBila.copy(alpha = 0.06f), RoundedCornerShape(20.dp))
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        for (t in listOf(TymId.A, TymId.B)) {
            // Each pair is split per team. For example, sets [(6,4),(3,2)] with one finished give
            // A the scores [6,3] and the win flags [true,false].
            val skore = sety.map { (a, b) -> if (t == TymId.A) a else b }
            // Vítězství se zvýrazňuje jen u dohraných setů
            val vitez = sety.mapIndexed { i, (a, b) ->
                i < zapasu.dohraneSety.size &&
                    if (t == TymId.A) a > b else b > a
            }
            RadekVysledku(zapasu.tymy[t].barva, zapasu.tymy[t].hraci.joinToString(" / "), skore.map { it.toString() }, vitez)
        }
    }
}

/**
 * An hour or more becomes hours and zero-padded minutes, so 75 gives "1:15 h". Anything shorter
 * stays in minutes, so 45 gives "45 min".
 */
private fun cas(minut: Long): String = when {
    minut >= 60 -> "%d:%02d h".format(minut / 60, minut % 60)
    else -> "%d min".format(minut % 60)
}

private fun kopirujOdkaz(kontext: Context, odkaz: String) {
    val schranka = kontext.getSystemService(ClipboardManager::class.java)
    schranka?.setPrimaryClip(ClipData.newPlainText(kontext.getString(R.string.prubeh_zapasu), odkaz))
    // From Android 13 the system shows its own confirmation after a copy, so the toast appears
    // only on older versions.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        Toast.makeText(kontext, kontext.getString(R.string.odkaz_zkopirovan), Toast.LENGTH_SHORT).show()
    }
}

private fun posliOdkaz(kontext: Context, odkaz: String) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, odkaz)
    }
    // The chooser lets the user pick the receiving app each time.
    kontext.startActivity(Intent.createChooser(intent, kontext.getString(R.string.poslat_odkaz)))
}
