/*
 * Builds the "Moje zápasy" screen in Jetpack Compose as one vertically scrolling column: an
 * optional personal summary card, the matches stored in the phone, and then the web match links.
 * The main composable keeps no state of its own. It gets all data and callbacks from the caller
 * and turns taps into those callbacks or into browser intents, with URLs built from adresaZapasu
 * and adresaWebu. The only local state is the per-row confirmation flag used before forgetting a
 * match. The all-matches link strips one trailing slash from adresaWebu before appending
 * "/zapasy", so a base URL with or without the slash gives the same link.
 */
package cz.torbetec.score.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.format.DateFormat
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.core.Prehled
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * „Moje zápasy" – osobní přehled, zápasy uložené v telefonu a odkazy na zápasy
 * na webu. Tap odkaz otevře v prohlížeči; „×" u zápasu, který je jen v telefonu,
 * ho po potvrzení zapomene.
 */
@Composable
fun ObrazovkaMojeZapasy(
    zapasy: List<RadekZapasu>,
    nacitani: Boolean,
    bezSite: Boolean,
    neprihlaseny: Boolean,
    adresaZapasu: (String) -> String,
    adresaWebu: String,
    zapomen: (String) -> Unit,
    zpet: () -> Unit,
    ulozeneRadky: List<UlozenyRadek> = emptyList(),
    prehled: Prehled.Souhrn? = null,
    onUlozenyRadek: (String) -> Unit = {},
) {
    // The context is read here during composition because the click lambdas run later, outside
    // composition, where LocalContext cannot be read.
    val kontext = LocalContext.current
    // verticalScroll composes every row at once rather than lazily, so long lists are fully built.
    // The padding comes after the scroll modifier, so it scrolls together with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pcCerna)
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        LogoSkoretap()
        NadpisObrazovky(stringResource(R.string.moje_zapasy))
        Text(
            text = stringResource(R.string.moje_zapasy_popis),
            color = pcBila.copy(alpha = 0.55f),
            style = MaterialTheme.typography.bodyMedium,
            fontSize = 13.sp,
            modifier = Modifier.padding(bottom = 4.dp),
        )

        // Osobní přehled, pokud je k dispozici.
        if (prehled != null) MujPrehled(prehled)

        // Zápasy uložené v telefonu; tap řádek předá jeho id dál.
        if (ulozeneRadky.isNotEmpty()) {
            Text(
                text = stringResource(R.string.ulozene_zapasy),
                color = pcBila,
                style = MaterialTheme.typography.titleLarge,
                fontSize = 17.sp,
                modifier = Modifier.padding(top = 4.dp),
            )
            ulozeneRadky.forEach { radek ->
                RadekUlozeneho(radek, onClick = { onUlozenyRadek(radek.id) })
            }
        }

        Text(
            text = stringResource(R.string.na_padel_cesku),
            color = pcBila,
            style = MaterialTheme.typography.titleLarge,
            fontSize = 17.sp,
            modifier = Modifier.padding(top = 8.dp),
        )
        // The first true branch wins, so when the user is signed out, the offline notice is never
        // shown. When neither flag is set, nothing is drawn here.
        when {
            neprihlaseny -> Text(
                text = stringResource(R.string.moje_zapasy_neprihlaseny),
                color = pcMicek,
                style = MaterialTheme.typography.bodyMedium,
                fontSize = 13.sp,
                modifier = Modifier.padding(bottom = 4.dp),
            )
            bezSite -> Text(
                text = stringResource(R.string.moje_zapasy_bez_site),
                color = pcMicek,
                style = MaterialTheme.typography.bodyMedium,
                fontSize = 13.sp,
                modifier = Modifier.padding(bottom = 4.dp),
            )
        }
        // The empty-list message is suppressed whenever one of the notices is shown, so an empty
        // list caused by being signed out or offline is not reported as having no matches.
        if (zapasy.isEmpty() && !neprihlaseny && !bezSite) {
            Text(
                text = stringResource(R.string.moje_zapasy_prazdno),
                color = pcBila.copy(alpha = 0.75f),
                style = MaterialTheme.typography.bodyMedium,
                fontSize = 14.sp,
                modifier = Modifier.padding(vertical = 8.dp),
            )
        }
        // Rows are still drawn under a notice if the list is not empty. The URL is built from
        // webId only when the row is tapped, not when it is composed.
        zapasy.forEach { zapas ->
            RadekOdkazu(
                zapas = zapas,
                onClick = { kontext.otevriVProhlizeci(adresaZapasu(zapas.webId)) },
                onZapomenout = { zapomen(zapas.webId) },
            )
        }
        // Odkaz na seznam všech zápasů na webu.
        TextButton(
            onClick = { kontext.otevriVProhlizeci(adresaWebu.removeSuffix("/") + "/zapasy") },
            modifier = Modifier.padding(top = 4.dp),
        ) { Text(stringResource(R.string.vsechny_zapasy_na_webu), color = pcBila) }
        Button(
            onClick = zpet,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = pcMicek,
                contentColor = pcCerna,
            ),
        ) { Text(stringResource(R.string.zpet)) }
    }
}

/**
 * Draws one web match as a pill-shaped row. The whole row opens the match, with no ripple because
 * indication is null. A forget control is added only for matches flagged jenLokalne.
 */
@Composable
private fun RadekOdkazu(zapas: RadekZapasu, onClick: () -> Unit, onZapomenout: () -> Unit) {
    val zdroj = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(pcBila.copy(alpha = 0.06f), CircleShape)
            .clickable(interactionSource = zdroj, indication = null, onClick = onClick)
            .padding(start = 18.dp, end = 8.dp, top = 12.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the text column all the width left over, which keeps the forget control
        // pinned to the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "${zapas.hraciA}  —  ${zapas.hraciB}",
                color = pcBila,
                style = MaterialTheme.typography.titleLarge,
                fontSize = 17.sp,
            )
            // Score and date are joined with a middle dot only when the score has text, for
            // example "6:4 6:3 · 15. 10. 2025". A blank score gives the date alone, with no stray
            // separator.
            val podtitul = if (zapas.skore.isNotBlank()) {
                "${zapas.skore} · ${datum(zapas.kdy)}"
            } else datum(zapas.kdy)
            Text(
                text = podtitul,
                color = pcBila.copy(alpha = 0.7f),
                style = MaterialTheme.typography.bodyMedium,
                fontSize = 13.sp,
                modifier = Modifier.padding(top = 2.dp),
            )
            // The unfinished and published-without-names flags each add their own extra line, and
            // both lines can appear together.
            if (zapas.nedohrano) {
                Text(
                    text = stringResource(R.string.nedohrany_zapas),
                    color = pcCervena,
                    style = MaterialTheme.typography.bodyMedium,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
            if (zapas.bezJmen) {
                Text(
                    text = stringResource(R.string.zverejneno_bez_jmen),
                    color = pcMicek,
                    style = MaterialTheme.typography.bodyMedium,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
        }
        // Zapomenout jde jen zápas, který je jen v telefonu; první tap se zeptá,
        // druhý potvrdí.
        if (zapas.jenLokalne) {
            // Keyed by webId, so if this slot later shows a different match, a pending
            // confirmation resets to false instead of carrying over. Nothing else clears it: once
            // the first tap arms it, it stays armed while the row stays composed.
            var potvrdil by remember(zapas.webId) { mutableStateOf(false) }
            // The × has its own clickable, which handles the tap itself, so tapping it does not
            // also trigger the row's open-in-browser action.
            val zdrojX = remember { MutableInteractionSource() }
            Text(
                text = if (potvrdil) stringResource(R.string.zapomenout_opravdu) else "×",
                color = pcCervena,
                fontSize = if (potvrdil) 14.sp else 22.sp,
                modifier = Modifier
                    .clickable(interactionSource = zdrojX, indication = null) {
                        // First tap swaps "×" for the confirmation text; only a tap in that armed
                        // state calls onZapomenout.
                        if (potvrdil) onZapomenout() else potvrdil = true
                    }
                    .padding(horizontal = 14.dp, vertical = 4.dp),
            )
        }
    }
}

/** Osobní přehled odehraných zápasů. */
@Composable
private fun MujPrehled(p: Prehled.Souhrn) {
    // The card always shows the match count with wins and losses. Every other line appears only
    // when its value exists.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(pcBila.copy(alpha = 0.06f), RoundedCornerShape(20.dp))
            .padding(horizontal = 18.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            text = stringResource(R.string.muj_prehled),
            color = pcBila,
            style = MaterialTheme.typography.titleLarge,
            fontSize = 18.sp,
        )
        Text(
            text = stringResource(R.string.prehled_zapasu, p.zapasu, p.vyhry, p.prohry),
            color = pcBila,
            fontSize = 15.sp,
        )
        // A null percentage hides the line entirely, so an unknown ratio is never shown as 0 %.
        p.vyhryProcenta?.let { RadekPrehledu(stringResource(R.string.prehled_vyhry), "$it %") }
        // Shows the percentage followed by the counts behind it, for example 62 with 31 of 50
        // gives "62 %  (31/50)".
        p.podaniProcenta?.let {
            RadekPrehledu(
                stringResource(R.string.body_na_podani),
                "$it %  (${p.bodyNaPodaniVyhrane}/${p.bodyNaPodani})",
            )
        }
        p.returnProcenta?.let {
            RadekPrehledu(
                stringResource(R.string.body_na_returnu),
                "$it %  (${p.returnVyhrane}/${p.returnCelkem})",
            )
        }
        // Minutes are split into whole hours and the remainder, for example 135 gives 2 and 15 for
        // the prehled_hodin string. A value of zero or less hides the line.
        if (p.minut > 0) {
            RadekPrehledu(
                stringResource(R.string.prehled_na_kurtu),
                stringResource(R.string.prehled_hodin, p.minut / 60, p.minut % 60),
            )
        }
        // Kalorie, kroky a průměrný tep jen tehdy, když jsou změřené.
        p.kalorie?.let { RadekPrehledu(stringResource(R.string.kalorie), "$it kcal") }
        // "%,d" groups digits using the default locale, and then commas and no-break spaces are
        // turned into plain spaces, for example "12,345" becomes "12 345".
        p.kroky?.let {
            RadekPrehledu(
                stringResource(R.string.kroky),
                "%,d".format(it).replace(',', ' ').replace('\u00a0', ' '),
            )
        }
        // The average heart rate is printed as a bare number, with no unit added here.
        p.tepPrumer?.let { RadekPrehledu(stringResource(R.string.tep_prumer), "$it") }
    }
}

@Composable
private fun RadekPrehledu(nazev: String, hodnota: String) {
    // The label takes the remaining width and the value sits at the right edge. Top alignment
    // keeps the value level with the first line when a long label wraps.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = nazev,
            color = pcBila.copy(alpha = 0.7f),
            fontSize = 14.sp,
            modifier = Modifier.weight(1f),
        )
        Text(text = hodnota, color = pcMicek, fontSize = 14.sp)
    }
}

/** Jeden uložený zápas; podtitul ukazuje skóre, datum a kde je zápas uložený. */
@Composable
private fun RadekUlozeneho(radek: UlozenyRadek, onClick: () -> Unit) {
    val zdroj = remember { MutableInteractionSource() }
    // Unlike the web rows, this card has no forget control, and a tap only hands the row's id to
    // the caller.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(pcBila.copy(alpha = 0.06f), RoundedCornerShape(20.dp))
            .clickable(interactionSource = zdroj, indication = null, onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 12.dp),
    ) {
        Text(
            text = "${radek.hraciA}  —  ${radek.hraciB}",
            color = pcBila,
            style = MaterialTheme.typography.titleLarge,
            fontSize = 16.sp,
        )
        // Both flags give "stored everywhere" and server alone gives "on the server". Every other
        // case, including neither flag set, falls to "only in the phone".
        val stav = stringResource(
            when {
                radek.naServeru && radek.vTelefonu -> R.string.ulozeno_vsude
                radek.naServeru -> R.string.ulozeno_na_serveru
                else -> R.string.ulozeno_jen_v_telefonu
            },
        )
        // listOfNotNull drops a blank score, so such a row shows only the date and the storage
        // state, joined by " · ".
        val podtitul = listOfNotNull(radek.skore.ifBlank { null }, datum(radek.kdy), stav)
        Text(
            text = podtitul.joinToString(" · "),
            color = pcBila.copy(alpha = 0.7f),
            fontSize = 13.sp,
            modifier = Modifier.padding(top = 2.dp),
        )
    }
}

/** Podle nastavení zařízení: „15. 10. 2025" / „15.10.2025" / „15 Oct 2025". */
private fun datum(kdy: Long): String {
    // The "dMyyyy" skeleton asks for day, month and four-digit year, and Android returns the order
    // and separators the locale uses. The pattern is worked out again on every call and formatted
    // in the default time zone.
    val vzor = DateFormat.getBestDateTimePattern(Locale.getDefault(), "dMyyyy")
    return SimpleDateFormat(vzor, Locale.getDefault()).format(Date(kdy))
}

/**
 * Opens the address with ACTION_VIEW. Whatever startActivity throws is caught by runCatching and
 * dropped, so a failed open gives the user no feedback.
 */
private fun Context.otevriVProhlizeci(adresa: String) {
    // Když adresu nemá co otevřít, startActivity vyhodí výjimku – tu tiše spolkneme.
    runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(adresa))) }
}
