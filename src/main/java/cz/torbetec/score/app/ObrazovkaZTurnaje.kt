/*
 * Shows the matches of a running tournament that can be scored here, or a waiting panel in their
 * place while a submitted result is pending. Everything comes from the Obrazovka.ZTurnaje state,
 * and every action goes back through the callbacks (play, cancel waiting, refresh, back), so the
 * only state kept here is a remembered interaction source per row. popisKurtu builds each row's
 * caption from tournament, court and round. It drops a blank name, a blank court or a round of
 * zero or less, so "Open", "" and 2 give "Open · " plus the round text.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cz.torbetec.score.R
import cz.torbetec.score.sync.KlientUctu

/** Zápasy z běžícího turnaje, které lze odsud skórovat. */
@Composable
fun ObrazovkaZTurnaje(
    o: Obrazovka.ZTurnaje,
    hraj: (KlientUctu.TurnajovyZapas) -> Unit,
    zrusCekani: () -> Unit,
    obnov: () -> Unit,
    zpet: () -> Unit,
) {
    Column(
        Modifier
            .fillMaxSize()
            .background(pcCerna)
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        LogoSkoretap()
        NadpisObrazovky(stringResource(R.string.z_turnaje))
        // Copying into a local lets the null check below smart-cast it for Cekani.
        val ceka = o.ceka
        // While a result is pending, the list, messages, refresh and back button are all left out.
        // Cancelling is the only action offered.
        if (ceka != null) {
            // Odeslaný výsledek čeká na potvrzení pořadatelem.
            Cekani(ceka, zrusCekani)
        } else {
            Text(
                stringResource(R.string.z_turnaje_popis),
                color = pcBila.copy(alpha = 0.55f),
                fontSize = 13.sp,
                style = MaterialTheme.typography.bodyMedium,
            )

            // Stavová hláška (načítám / nepřihlášený / bez sítě / prázdno) — nejvýš jedna.
            val hlaska =
                when {
                    // The first true branch wins, so at most one message shows. With nacitam true
                    // and an empty list, only the loading text appears. The empty-list text needs
                    // all three flags to be false.
                    o.nacitam -> R.string.nacitam
                    o.neprihlaseny -> R.string.z_turnaje_neprihlaseny
                    o.bezSite -> R.string.z_turnaje_bez_site
                    o.zapasy.isEmpty() -> R.string.z_turnaje_prazdno
                    else -> null
                }
            if (hlaska != null) {
                // Offline and signed-out messages use the pcMicek accent. Loading and empty
                // messages use dimmed white.
                Text(
                    stringResource(hlaska),
                    color =
                        if (o.bezSite || o.neprihlaseny) pcMicek
                        else pcBila.copy(alpha = 0.75f),
                    fontSize = 14.sp,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The error is checked separately from the status message, so both can appear
            // together.
            o.chyba?.let { chyba ->
                Text(
                    stringResource(R.string.z_turnaje_nejde, chyba),
                    color = pcCervena,
                    fontSize = 14.sp,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            // Rows are drawn whatever the flags are, so matches already in the state stay tappable
            // next to an offline or error message. Each row passes its own match to hraj.
            o.zapasy.forEach { zapas ->
                RadekTurnaje(zapas) { hraj(zapas) }
            }

            // The refresh button is hidden while loading, so a refresh can't be triggered during a
            // load.
            if (!o.nacitam) {
                TextButton(onClick = obnov) { Text(stringResource(R.string.z_turnaje_obnov)) }
            }
            // The back button appears only outside the waiting state.
            TlacitkoZpet(zpet)
        }
    }
}

/** Výsledek je odeslaný — čekáme na potvrzení pořadatele. */
@Composable
private fun Cekani(
    zapas: KlientUctu.TurnajovyZapas,
    zrusCekani: () -> Unit,
) {
    // Cekani emits this card and the cancel button as two siblings in the caller's Column, so the
    // caller's 12.dp spacing separates them.
    Column(
        Modifier
            .fillMaxWidth()
            .background(pcBila.copy(alpha = 0.06f), RoundedCornerShape(20.dp))
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            popisKurtu(zapas),
            color = pcBila.copy(alpha = 0.7f),
            fontSize = 13.sp,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            hraci(zapas),
            color = pcBila,
            fontSize = 20.sp,
            style = MaterialTheme.typography.titleLarge,
        )
        Text(
            stringResource(R.string.ceka_na_poradatele),
            color = pcMicek,
            fontSize = 17.sp,
            fontWeight = FontWeight.ExtraBold,
            modifier = Modifier.padding(top = 6.dp),
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            stringResource(R.string.ceka_na_poradatele_popis),
            color = pcBila.copy(alpha = 0.7f),
            fontSize = 13.sp,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    // The cancel button sits below the card, not inside it.
    TextButton(onClick = zrusCekani) { Text(stringResource(R.string.ceka_na_poradatele_zrus)) }
}

/** Celý řádek je tlačítko. */
@Composable
private fun RadekTurnaje(
    zapas: KlientUctu.TurnajovyZapas,
    onClick: () -> Unit,
) {
    // The source is remembered so the same instance survives recomposition. Together with
    // indication = null, the row reacts to taps without a ripple.
    val zdroj = remember { MutableInteractionSource() }
    Column(
        Modifier
            .fillMaxWidth()
            .background(pcBila.copy(alpha = 0.06f), RoundedCornerShape(20.dp))
            .clickable(interactionSource = zdroj, indication = null, onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 12.dp),
    ) {
        Text(
            popisKurtu(zapas),
            color = pcBila.copy(alpha = 0.7f),
            fontSize = 13.sp,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            hraci(zapas),
            color = pcBila,
            fontSize = 17.sp,
            modifier = Modifier.padding(top = 2.dp),
            style = MaterialTheme.typography.titleLarge,
        )
        // The time-limit line is shown only when naCasMin is non-null.
        zapas.naCasMin?.let { naCasMin ->
            Text(
                stringResource(R.string.kolo_na_cas_min, naCasMin),
                color = pcMicek,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 2.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/** Turnaj · kurt · kolo; prázdné části se vynechají. */
@Composable
private fun popisKurtu(zapas: KlientUctu.TurnajovyZapas): String =
    listOfNotNull(
        zapas.turnaj.ifBlank { null },
        zapas.kurt.ifBlank { null }?.let { stringResource(R.string.kurt_cislo, it) },
        zapas.kolo.takeIf { it > 0 }?.let { stringResource(R.string.kolo_cislo, it) },
    ).joinToString(" · ")

/**
 * Players within a side are joined by " / ", and the two sides by a dash with two spaces on each
 * side. So ["A","B"] and ["C","D"] give "A / B  —  C / D". An empty side leaves its half blank.
 */
private fun hraci(z: KlientUctu.TurnajovyZapas): String =
    "${z.hraciA.joinToString(" / ")}  —  ${z.hraciB.joinToString(" / ")}"

/**
 * Full-width back button with pcMicek fill and pcCerna text.
 */
@Composable
private fun TlacitkoZpet(zpet: () -> Unit) {
    Button(
        onClick = zpet,
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(containerColor = pcMicek, contentColor = pcCerna),
    ) { Text(stringResource(R.string.zpet), fontWeight = FontWeight.ExtraBold) }
}
