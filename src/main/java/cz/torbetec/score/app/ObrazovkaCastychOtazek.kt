/*
 * Shows the pairs in CASTE_OTAZKY as a scrollable accordion where at most one answer is visible at
 * a time. The list's order, not the resource numbering, decides what the user sees. One saved
 * index records the open card. Tapping a card opens it, or closes it if it is already open, and
 * only the card whose position matches that index shows its answer. The back button only calls the
 * caller's callback.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R

/** FAQ (otázka, odpověď) v pořadí ukázaném uživateli. */
val CASTE_OTAZKY = listOf(
    R.string.faq_o1 to R.string.faq_a1,
    R.string.faq_o2 to R.string.faq_a2,
    R.string.faq_o3 to R.string.faq_a3,
    R.string.faq_o4 to R.string.faq_a4,
    R.string.faq_o5 to R.string.faq_a5,
    R.string.faq_o6 to R.string.faq_a6,
    R.string.faq_o7 to R.string.faq_a7,
    R.string.faq_o8 to R.string.faq_a8,
    R.string.faq_o9 to R.string.faq_a9,
    R.string.faq_o10 to R.string.faq_a10,
    R.string.faq_o11 to R.string.faq_a11,
    R.string.faq_o12 to R.string.faq_a12,
    R.string.faq_o13 to R.string.faq_a13,
    R.string.faq_o14 to R.string.faq_a14,
    R.string.faq_o16 to R.string.faq_a16,
    R.string.faq_o17 to R.string.faq_a17,
    R.string.faq_o15 to R.string.faq_a15,
)

/**
 * Časté otázky — rozbalovací seznam.
 * @param otevrenaOtazka volitelný index rozbalené otázky (-1 = všechny zabalené).
 */
@Composable
fun ObrazovkaCastychOtazek(
    zpet: () -> Unit,
    otevrenaOtazka: Int = -1,
) {
    // rememberSaveable keeps the open index across configuration changes, and otevrenaOtazka is
    // read only on first composition, so later changes to that argument do not reopen anything. A
    // value of -1, or any value outside 0 until the list size, matches no card and leaves
    // everything closed.
    val rozbaleno = rememberSaveable { mutableStateOf(otevrenaOtazka) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pcCerna)
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        LogoSkoretap()
        NadpisObrazovky(stringResource(R.string.faq_nadpis))

        // The index is the pair's position in CASTE_OTAZKY. For example, tapping card 3 while 3 is
        // open sets -1 and closes it. Tapping card 5 while 3 is open sets 5, which closes 3 in the
        // same step.
        CASTE_OTAZKY.forEachIndexed { index, (otazka, odpoved) ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(pcBila.copy(alpha = 0.06f), RoundedCornerShape(16.dp))
                    .clickable { rozbaleno.value = if (rozbaleno.value == index) -1 else index }
                    .padding(horizontal = 18.dp, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The question's weight(1f) fills the remaining width, which keeps the marker
                // pinned to the right edge even when the question wraps.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = stringResource(otazka),
                        style = MaterialTheme.typography.titleMedium,
                        color = pcBila,
                        modifier = Modifier.weight(1f),
                    )
                    // The marker uses the same comparison as the answer below, so it always agrees
                    // with whether the answer is shown.
                    Text(
                        text = if (rozbaleno.value == index) "–" else "+",
                        color = pcMicek,
                        fontSize = 22.sp,
                        modifier = Modifier.padding(start = 12.dp),
                    )
                }
                // The answer text is composed and resolved only for the open card, so closed cards
                // add no answer content to the layout.
                if (rozbaleno.value == index) {
                    Text(
                        text = stringResource(odpoved),
                        style = MaterialTheme.typography.bodyLarge,
                        color = pcBila.copy(alpha = 0.8f),
                    )
                }
            }
        }

        Button(
            onClick = zpet,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = pcMicek, contentColor = pcCerna),
        ) {
            // Like the heading and FAQ texts, the label comes from string resources.
            Text(stringResource(R.string.zpet))
        }
    }
}
