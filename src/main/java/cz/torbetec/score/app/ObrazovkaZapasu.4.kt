/*
 * Shared Compose pieces for the match screen: text styles for labels and big numbers, a countdown
 * time formatter, a team points text helper, a back button and a voice score-reading toggle. The
 * toggle subscribes to the view model's state flows with collectAsState, so it redraws whenever
 * the voice mode, the warning or the recorded heartbeat count changes.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.core.StavZapasu
import cz.torbetec.score.core.TextBodu
import cz.torbetec.score.core.TymId

// Sdílené komponenty.

@Composable
private fun Popisek(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier,
        color = pcBila.copy(alpha = 0.55f),
        fontSize = 13.sp,
        letterSpacing = 1.8.sp,
        style = MaterialTheme.typography.labelLarge,
    )
}

@Composable
private fun Cislo(text: String, size: TextUnit = 58.sp, color: Color = pcBila) {
    // The explicit colour, size, weight and font override the same values in displayMedium, so the
    // style only supplies what is left.
    Text(
        text = text,
        color = color,
        fontSize = size,
        fontWeight = FontWeight(800),
        fontFamily = archivoCisla,
        style = MaterialTheme.typography.displayMedium,
    )
}

/** Čas ve tvaru m:ss; načaté sekundy se zaokrouhlují nahoru, záporný čas je 0:00. */
private fun casKola(ms: Long): String {
    // Adding 999 before integer division rounds up: 61001 ms gives 62001 / 1000 = 62 s, and
    // exactly 60000 ms gives 60 s. Negative input is clamped to 0.
    val sekundy = (ms.coerceAtLeast(0L) + 999) / 1000
    // Minutes are not wrapped into hours (3600 s gives "60:00"). Seconds are always two digits (62
    // s gives "1:02").
    return "%d:%02d".format(sekundy / 60, sekundy % 60)
}

/** Text bodů týmu pro daný stav zápasu. */
private fun bodyText(stav: StavZapasu, tym: TymId): String = TextBodu.pro(stav, tym)

/** Tlačítko zpět; když není povoleno, je ztlumené a nereaguje na klepnutí. */
@Composable
private fun Zpet(modifier: Modifier, povoleno: Boolean, onClick: () -> Unit) {
    // Modifier order matters here. The outer bottom padding stays outside the pill and cannot be
    // tapped. The inner padding comes after clickable, so it enlarges the tappable area inside the
    // background.
    Text(
        text = stringResource(R.string.zpet),
        modifier = modifier
            .padding(bottom = 14.dp)
            .background(skNoc.copy(alpha = 0.72f), CircleShape)
            .clickable(enabled = povoleno) { onClick() }
            .padding(horizontal = 22.dp, vertical = 8.dp),
        color = if (povoleno) pcBila else pcBila.copy(alpha = 0.4f),
        fontSize = 16.sp,
        style = MaterialTheme.typography.labelLarge,
    )
}

/** Přepínač čtení skóre hlasem; klepnutí přepne na další režim. */
@Composable
private fun CteniSkore(model: ZapasViewModel, modifier: Modifier, onClick: () -> Unit) {
    val rezim by model.rezimHlasu.collectAsState()
    val varovani by model.varovani.collectAsState()
    // Only the colour depends on this: dimmed white when voice is off, pcMicek otherwise.
    val vypnuto = rezim == RezimHlasu.VYPNUTO
    val tepu by model.tepuZapsano.collectAsState()
    val barva = if (vypnuto) pcBila.copy(alpha = 0.45f) else pcMicek

    Column(
        modifier.padding(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Varování a počet zapsaných tepů nad přepínačem.
        Hlaska(varovani, model)
        // The count line is hidden at zero, so it only appears once something has been recorded.
        if (tepu > 0) {
            Text(
                text = stringResource(R.string.tepu_zapsano, tepu),
                modifier = Modifier.padding(start = 14.dp, bottom = 4.dp),
                color = pcBila.copy(alpha = 0.5f),
                fontSize = 11.sp,
                style = MaterialTheme.typography.labelLarge,
            )
        }
        // The caller's onClick runs first, then the mode advances to rezim.dalsi of the value read
        // in this composition.
        Row(
            Modifier
                .background(skNoc.copy(alpha = 0.72f), CircleShape)
                .clickable { onClick(); model.nastavRezimHlasu(rezim.dalsi) }
                .padding(horizontal = 14.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The Box has no content: 5 dp of padding inside the circular background makes a 10 dp
            // dot, and the end padding spaces it from the label.
            Box(Modifier.padding(end = 8.dp).background(barva, CircleShape).padding(5.dp))
            Text(
                text = stringResource(rezim.popis),
                color = barva,
                fontSize = 12.sp,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}
