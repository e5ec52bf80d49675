/*
 * Builds a scrollable consent and privacy settings screen from cards stacked in one column. An
 * optional invitation card comes first, then the health measurement switch, per-item server upload
 * switches, the tri-state window sharing choice, partner settings, data export, a back button and links
 * to the privacy policy and licence. The screen holds almost no consent state of its own: it
 * renders the passed `Souhlasy` and partner list and reports every change through the callback
 * parameters, so the caller must feed the updated values back in. Only transient UI flags, the
 * window choice and the export and login progress stay local.
 */
package cz.torbetec.score.app

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import cz.torbetec.score.R
import cz.torbetec.score.core.Souhlasy
import kotlinx.coroutines.launch
import java.io.File

/**
 * Stateless with respect to consents, so each switch shows the value passed in until the caller
 * recomposes with new `souhlasy`. `pripravuji` gates the export button, and `licenceOtevrene`
 * decides whether the licence dialog is part of the composition. Callbacks with defaults
 * (`mojeData`, `nastavOkenko`, `potvrdit`, `zavritPozvanku`, `ziskejPartnera`) are no-ops or return
 * null unless supplied.
 */
@Composable
fun ObrazovkaSouhlasu(
    souhlasy: Souhlasy,
    prihlasenNaServer: Boolean,
    nastavSbirani: (Boolean) -> Unit,
    nastavNaServer: (Souhlasy.Udaj, Boolean) -> Unit,
    partneri: ZapasViewModel.SeznamPartneru,
    nastavPartnera: (String, Boolean) -> Unit,
    nastavUdajPartnerovi: (String, Souhlasy.Udaj, Boolean) -> Unit,
    mojeData: suspend () -> ZapasViewModel.MojeData? = { null },
    zpet: () -> Unit,
    nastavOkenko: (String, Boolean?) -> Unit = { _, _ -> },
    partnerId: String? = null,
    potvrdit: () -> Unit = {},
    zavritPozvanku: () -> Unit = {},
    ziskejPartnera: suspend (Activity) -> String? = { null },
) {
    val kontext = LocalContext.current
    val obor = rememberCoroutineScope()
    var pripravuji by remember { mutableStateOf(false) }
    var licenceOtevrene by remember { mutableStateOf(false) }
    Column(
        Modifier
            .fillMaxSize()
            .background(pcCerna)
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        LogoSkoretap()
        NadpisObrazovky(stringResource(R.string.souhlasy_nadpis))
        // Pozvánka se ukazuje nahoře, jen když přišlo id partnera.
        partnerId?.let {
            Pozvanka(
                partnerId = it,
                prihlasen = prihlasenNaServer,
                partneri = partneri,
                potvrdit = potvrdit,
                zavrit = zavritPozvanku,
                ziskejPartnera = ziskejPartnera,
            )
        }
        Karta {
            // `sbiratZdravi` is compared with `== true`, so both false and null render the switch
            // as off.
            Prepinac(
                nadpis = stringResource(R.string.souhlas_merit),
                popis = stringResource(R.string.souhlas_merit_popis),
                zapnuto = souhlasy.sbiratZdravi == true,
                zmen = nastavSbirani,
            )
        }
        Karta {
            Nadpis2(stringResource(R.string.souhlas_server))
            // When the user is not signed in, the whole block of per-item switches is replaced by
            // a single explanatory text.
            if (!prihlasenNaServer) {
                // Bez účtu se volby pro server nenabízejí.
                Popis(stringResource(R.string.souhlas_server_bez_uctu))
            } else {
                Popis(stringResource(R.string.souhlas_server_vzdy))
                // Každý údaj má vlastní přepínač; aktivní jsou, jen když je
                // měření povolené.
                listOf(Souhlasy.Udaj.TEP, Souhlasy.Udaj.KROKY, Souhlasy.Udaj.KALORIE).forEach { udaj ->
                    val nazev = when (udaj) {
                        Souhlasy.Udaj.TEP -> R.string.souhlas_tep
                        Souhlasy.Udaj.KROKY -> R.string.kroky
                        else -> R.string.kalorie
                    }
                    // An item counts as on when it is contained in `souhlasy.server`. Because
                    // `aktivni` is `meritSmi`, turning measurement off greys out and unchecks
                    // every item visually while leaving the set itself untouched.
                    Prepinac(
                        nadpis = stringResource(nazev),
                        popis = null,
                        zapnuto = udaj in souhlasy.server,
                        aktivni = souhlasy.meritSmi,
                        zmen = { zap -> nastavNaServer(udaj, zap) },
                    )
                }
                // Explains why the switches above are disabled, and appears in exactly the case
                // where they are inactive.
                if (!souhlasy.meritSmi) {
                    Popis(stringResource(R.string.souhlas_server_nemeri))
                }
            }
        }
        Karta {
            // The initial value is read once from `ZapasViewModel.nactiOkenko` when this card
            // enters the composition. The click handler then updates local state first, for
            // immediate feedback, and persists the choice with `ulozOkenko`.
            var jak by remember { mutableStateOf(ZapasViewModel.nactiOkenko) }
            VolbaOkenka(jak) { b ->
                jak = b
                ZapasViewModel.ulozOkenko(b)
            }
        }
        Karta {
            ObrazovkaSouhlasuObsah(
                prihlasenNaServer = prihlasenNaServer,
                seznamPartneru = partneri,
                souhlasy = souhlasy,
                nastavPartnera = nastavPartnera,
                nastavUdajPartnerovi = nastavUdajPartnerovi,
                nastavOkenko = nastavOkenko,
            ).Obsah()
        }
        Popis(stringResource(R.string.souhlas_odvolani))
        // Export vlastních dat; během přípravy je tlačítko vypnuté.
        Karta {
            Nadpis2(stringResource(R.string.moje_data))
            Popis(stringResource(R.string.moje_data_popis))
            // `pripravuji` is set to true before the coroutine starts, so a second tap cannot
            // launch a parallel export. The setter lambda is passed on so the export routine can
            // clear the flag when it is done; if it never does, the button stays disabled.
            OutlinedButton(
                onClick = {
                    pripravuji = true
                    obor.launch { ObrazovkaSouhlasuMojeData(mojeData, kontext, { pripravuji = it }) }
                },
                enabled = !pripravuji,
                modifier = Modifier.fillMaxWidth(),
            ) { ObrazovkaSouhlasuTlacitkoObsah(pripravuji) }
        }
        Button(
            onClick = zpet,
            colors = ButtonDefaults.buttonColors(
                containerColor = pcMicek,
                contentColor = pcCerna,
            ),
            modifier = Modifier.fillMaxWidth(),
        ) { Text(stringResource(R.string.zpet)) }
        TextButton(
            onClick = {
                runCatching {
                    // `runCatching` swallows any exception from `startActivity`, for example when
                    // no app can handle the view intent, so the tap simply does nothing instead of
                    // crashing.
                    kontext.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(ADRESA_ZASAD)),
                    )
                }
            },
            modifier = Modifier.align(Alignment.CenterHorizontally),
        ) { Text(stringResource(R.string.zasady_soukromi)) }
        TextButton(
            onClick = { licenceOtevrene = true },
            modifier = Modifier.align(Alignment.CenterHorizontally),
        ) { Text(stringResource(R.string.licence)) }
        if (licenceOtevrene) {
            // The raw licence text is read only while the dialog is shown. Closing it removes this
            // block from the composition and forgets the remembered string, so it is read again on
            // the next opening.
            val licence = remember {
                kontext.resources.openRawResource(R.raw.licence)
                    .bufferedReader().use { it.readText() }
            }
            AlertDialog(
                onDismissRequest = { licenceOtevrene = false },
                confirmButton = {
                    TextButton(onClick = { licenceOtevrene = false }) {
                        Text(stringResource(R.string.zavrit))
                    }
                },
                title = { Text(stringResource(R.string.licence)) },
                text = {
                    Box(Modifier.heightIn(max = 460.dp).verticalScroll(rememberScrollState())) {
                        Text(
                            licence,
                            color = pcBila.copy(alpha = 0.8f),
                            fontSize = 11.sp,
                            fontFamily = FontFamily.Monospace,
                            lineHeight = 15.sp,
                        )
                    }
                },
                containerColor = pcCerna,
            )
        }
    }
}

/** Adresa zásad ochrany osobních údajů. */
private const val ADRESA_ZASAD = "https://aplikace.example/soukromi.html"

/**
 * Common rounded card with a translucent white background, giving every section the same padding
 * and 8 dp spacing between children.
 */
@Composable
private fun Karta(content: @Composable () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(pcBila.copy(alpha = 0.06f), RoundedCornerShape(20.dp))
            .padding(horizontal = 18.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) { content() }
}

@Composable
internal fun Nadpis2(text: String) = Text(text, color = pcBila, fontSize = 17.sp, style = MaterialTheme.typography.titleLarge)

@Composable
internal fun Popis(text: String) = Text(text, color = pcBila.copy(alpha = 0.7f), fontSize = 13.sp, style = MaterialTheme.typography.bodyMedium)

/**
 * The switch only reports the requested value through `zmen` and never stores it, so `zapnuto`
 * must change in the caller for the toggle to move. `checked = zapnuto && aktivni` forces an
 * inactive switch to appear off whatever the stored value is.
 */
@Composable
internal fun Prepinac(
    nadpis: String,
    popis: String?,
    zapnuto: Boolean,
    aktivni: Boolean = true,
    zmen: (Boolean) -> Unit,
) {
    // Neaktivní přepínač je vypnutý, zašedlý a nedá se změnit.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // `weight(1f)` lets the text column take all width left over by the switch, so long titles
        // wrap instead of pushing the switch off screen.
        Column(Modifier.weight(1f)) {
            Text(
                nadpis,
                color = if (aktivni) pcBila else pcBila.copy(alpha = 0.4f),
                fontSize = 15.sp,
            )
            if (popis != null) {
                Text(
                    text = popis,
                    color = pcBila.copy(alpha = 0.6f),
                    fontSize = 12.sp,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
        }
        Switch(
            checked = zapnuto && aktivni,
            enabled = aktivni,
            onCheckedChange = zmen,
            colors = SwitchDefaults.colors(
                checkedThumbColor = pcCerna,
                checkedTrackColor = pcMicek,
            ),
        )
    }
}

/** Tři volby okénka: nesdílet (`null`), bez jmen (`false`), se jmény (`true`). */
@Composable
internal fun VolbaOkenka(jak: Boolean?, zmen: (Boolean?) -> Unit) {
    Column(
        Modifier.padding(top = 6.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            stringResource(R.string.okenko_nadpis),
            color = pcBila,
            fontSize = 15.sp,
        )
        Popis(stringResource(R.string.okenko_popis))
        Popis(stringResource(R.string.jen_tvoje_jmeno))
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each pill carries its value from the triple. `b == jak` also matches `null` against
            // `null`, so the "do not share" option is highlighted when `jak` is null. Modifier
            // order matters: background comes before `clickable` and padding after it, so the
            // whole padded pill reacts to taps.
            listOf(null to R.string.sdileni_ne, false to R.string.bez_jmen, true to R.string.se_jmeny)
                .forEach { (b, text) ->
                    val vybrane = b == jak
                    Text(
                        stringResource(text),
                        color = if (vybrane) pcCerna else pcBila,
                        fontSize = 14.sp,
                        modifier = Modifier
                            .background(
                                if (vybrane) pcMicek else pcBila.copy(alpha = 0.1f),
                                RoundedCornerShape(50),
                            )
                            .clickable { zmen(b) }
                            .padding(horizontal = 14.dp, vertical = 7.dp),
                    )
                }
        }
    }
}

/**
 * Shares an export file as a JSON attachment through the system chooser, with no chooser title
 * passed.
 */
internal fun sdilejData(kontext: Context, soubor: File) {
    // The authority is the package name plus ".soubory" and has to match a FileProvider declared
    // by the app. `getUriForFile` throws `IllegalArgumentException` when the file lies outside
    // that provider's configured paths.
    val uri = FileProvider.getUriForFile(kontext, kontext.packageName + ".soubory", soubor)
    // Soubor se sdílí jako příloha přes FileProvider s právem ke čtení.
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "application/json"
        putExtra(Intent.EXTRA_STREAM, uri)
        // Putting the URI into `clipData` as well as `EXTRA_STREAM` lets the read-permission grant
        // reach the app the user picks in the chooser.
        clipData = ClipData.newRawUri(null, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    kontext.startActivity(Intent.createChooser(intent, null))
}

/**
 * Shows one of three states. Without sign-in it offers a login that goes through `ziskejPartnera`.
 * When the loaded partner list lacks the id it shows an unknown-invitation text. Otherwise it
 * shows the invitation with a confirm button. A close button is always shown underneath.
 */
@Composable
private fun Pozvanka(
    partnerId: String,
    prihlasen: Boolean,
    partneri: ZapasViewModel.SeznamPartneru,
    potvrdit: () -> Unit,
    zavrit: () -> Unit,
    ziskejPartnera: suspend (Activity) -> String?,
) {
    val kontext = LocalContext.current
    val obor = rememberCoroutineScope()
    var chyba by remember { mutableStateOf<String?>(null) }
    var pripravuji by remember { mutableStateOf(false) }
    // The lookup is done only when the partner list is `SeznamPartneru.Ok`; any other state leaves
    // `partner` null.
    val partner = (partneri as? ZapasViewModel.SeznamPartneru.Ok)
        ?.partneri?.find { it.id == partnerId }
    // Přihlášený hráč, jehož pozvánka mezi načtenými partnery není.
    val neznamy = prihlasen &&
        partneri is ZapasViewModel.SeznamPartneru.Ok && partner == null
    Column(
        Modifier
            .fillMaxWidth()
            .background(pcMicek.copy(alpha = 0.14f), RoundedCornerShape(20.dp))
            .padding(horizontal = 18.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Nadpis2(stringResource(R.string.pozvanka_nadpis))
        if (!prihlasen) {
            Popis(stringResource(R.string.pozvanka_prihlas))
            chyba?.let { Text(it, color = pcCervena, fontSize = 13.sp) }
            // Login needs an `Activity`. If the current context is not one, the click returns
            // early and `pripravuji` stays false. The error and progress setters are passed to the
            // login routine, which reports failures into `chyba`, shown above the button.
            Button(
                onClick = {
                    val activita = kontext as? Activity ?: return@Button
                    pripravuji = true
                    obor.launch {
                        ObrazovkaSouhlasuPrihlaseni(ziskejPartnera, activita, { chyba = it }, { pripravuji = it })
                    }
                },
                enabled = !pripravuji,
                colors = ButtonDefaults.buttonColors(
                    containerColor = pcMicek,
                    contentColor = pcCerna,
                ),
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.prihlasit)) }
        } else if (neznamy) {
            Popis(stringResource(R.string.pozvanka_neznamy))
        } else {
            // Names the partner when it was found and falls back to the bare id otherwise.
            Popis(
                stringResource(
                    R.string.pozvanka_text,
                    partner?.nazev ?: partnerId,
                ),
            )
            Button(
                onClick = potvrdit,
                enabled = partner != null,
                colors = ButtonDefaults.buttonColors(
                    containerColor = pcMicek,
                    contentColor = pcCerna,
                ),
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.pozvanka_potvrdit)) }
        }
        // Available in every state, so the invitation can always be dismissed through `zavrit`.
        TextButton(onClick = zavrit) {
            Text(stringResource(R.string.pozvanka_zastavnovat))
        }
    }
}
