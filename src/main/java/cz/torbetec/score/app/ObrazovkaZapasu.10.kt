/*
 * Draws the in-match controls: a button that sends the match to other devices, the camera button,
 * and a header row that opens or closes a settings panel. While the panel is open, it reads the
 * voice mode, sharing, settings, side-switching and match flows from the model as Compose state
 * and draws rows of options. Each option calls a model setter. The new value comes back through
 * the collected flow and the panel redraws. The rows that show which player stands on which side
 * are recalculated only when the match record grows or shrinks.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.core.Faze
import cz.torbetec.score.core.ProhazovaniStran
import cz.torbetec.score.core.TymId
import cz.torbetec.score.prenos.KameraTlacitko

@Composable
private fun NastaveniZaBehu(model: ZapasViewModel) {
    // The open or closed flag lives only in this composition and is not held in the model, so it
    // goes back to closed whenever the panel leaves the composition.
    val rozbaleno = remember { mutableStateOf(false) }
    val rezim by model.rezimHlasu.collectAsState()
    val sdileni by model.sdileni.collectAsState()
    val nastaveni by model.nastaveni.collectAsState()
    val strany by model.prohazovaniStran.collectAsState()
    // LocalContext can only be read while composing, so it is captured here and then used inside
    // the click lambda that sends the match.
    val context = LocalContext.current

    TextButton(onClick = { model.odesliZapasNaOstatni(context) }) {
        Text(stringResource(R.string.odeslat_preneseni_zapasu))
    }

    KameraTlacitko(model)

    // Záhlaví rozkliknutí nastavení
    val src = remember { MutableInteractionSource() }
    // With a null indication and its own interaction source, the header reacts to clicks without a
    // ripple.
    Row(Modifier.fillMaxWidth().clickable(src, null, onClick = { rozbaleno.value = !rozbaleno.value })
        .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(stringResource(R.string.nastaveni_zapasu), Modifier.weight(1f),
            color = pcBila.copy(0.85f), fontSize = 15.sp, style = MaterialTheme.typography.titleLarge)
        Text(
            stringResource(if (rozbaleno.value) R.string.skryt else R.string.zmenit),
            color = pcMicek, fontSize = 13.sp, style = MaterialTheme.typography.labelLarge
        )
    }

    // Returning early while the panel is closed means nothing below is composed, including the
    // collection of the match flow further down.
    if (!rozbaleno.value) return

    Column(Modifier.padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // --- Komentátor: co a jak hlasem oznamovat
        PopisekVolby(stringResource(R.string.hlas))
        RadekVoleb {
            RezimHlasu.entries.forEach { r ->
                Volba(stringResource(r.popis), r == rezim) { model.nastavRezimHlasu(r) }
            }
        }

        // --- Jazyk hlasu
        PopisekVolby(stringResource(R.string.jazyk_hlasu))
        // If the stored voice language matches no entry, the first entry of JAZYKY_APLIKACE is
        // shown as selected. Picking a language sends back only its code.
        VolbaJazyka(
            jazykAplikace(model.jazykHlasu) ?: JAZYKY_APLIKACE.first(),
            { model.nastavJazykHlasu(it.kod) }
        )

        // --- Průchod stranami
        PopisekVolby(stringResource(R.string.stridani_stran))
        RadekVoleb {
            ProhazovaniStran.entries.forEach { p ->
                Volba(stringResource(popisStran(p)), p == strany) { model.nastavProhazovaniStran(p) }
            }
        }
        TextButton(onClick = { model.prohodStrany() }) {
            Text(stringResource(R.string.prohodit_strany))
        }
        val zapas by model.zapas.collectAsState()
        // Strany hráčů se přepočítají po každém novém tahu.
        val vpravo = remember(zapas?.zaznam?.size) { model.vpravoTed() }
        val stav = zapas?.stav
        // The player-side rows are hidden when there is no match state, when the map is empty, or
        // once the phase is KONEC.
        if (stav != null && vpravo.isNotEmpty() && stav.faze != Faze.KONEC) {
            PopisekVolby(stringResource(R.string.strany_hracu))
            for (tymId in listOf(TymId.A, TymId.B)) {
                // The !! assumes the state holds both team A and team B. If either is missing,
                // this line throws.
                val tym = stav.tymy[tymId]!!
                // The map gives the index of the player who is currently on the right. A team that
                // is not in the map is skipped.
                val jsouVpravo = vpravo[tymId] ?: continue
                // Jen kdo má obě strany obsazené; bez toho není co prohazovat.
                if (tym.hraci.size < 2 || jsouVpravo !in tym.hraci.indices) continue
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // The left-hand player is found as 1 minus the right-hand index. An index of 0
                    // shows players 0 and 1, and an index of 1 shows players 1 and 0.
                    Text(
                        stringResource(
                            R.string.vpravo_vlevo,
                            tym.hraci[jsouVpravo],
                            tym.hraci[1 - jsouVpravo]
                        ),
                        Modifier.weight(1f), color = pcBila.copy(0.85f), fontSize = 14.sp
                    )
                    TextButton(onClick = { model.prohodStranyHracu(tymId) }) {
                        Text("⇄")
                    }
                }
            }
        }

        // --- Odesílání na web
        PopisekVolby(stringResource(R.string.posilat_na_web))
        RadekVoleb {
            Volba(stringResource(R.string.sdileni_zapnuto), sdileni.zapnuto) {
                // The current mode and no-names flag are passed through unchanged, and only the
                // on/off flag is flipped.
                model.nastavSdileni(sdileni.rezim, !sdileni.zapnuto, sdileni.bezJmen)
            }
        }
        // The delay note depends only on the mode being "liche" or "set". It is shown even when
        // sharing is off.
        if (sdileni.rezim == "liche" || sdileni.rezim == "set") {
            Text(
                stringResource(R.string.sdileni_zpozdeni),
                color = pcBila.copy(0.5f), fontSize = 12.sp, style = MaterialTheme.typography.bodyMedium
            )
        }
        if (sdileni.zapnuto) {
            PopisekVolby(stringResource(R.string.jmena_na_webu))
            RadekVoleb {
                // "With names" counts as selected only when neither name flag is set. Each option
                // passes the current mode together with a fixed pair of flags.
                Volba(stringResource(R.string.se_jmeny), !sdileni.bezJmen && !sdileni.vsechnaJmena) {
                    model.nastavSdileni(sdileni.rezim, false, false)
                }
                Volba(stringResource(R.string.vsichni_jmenem), sdileni.vsechnaJmena) {
                    model.nastavSdileni(sdileni.rezim, false, true)
                }
                Volba(stringResource(R.string.bez_jmen), sdileni.bezJmen) {
                    model.nastavSdileni(sdileni.rezim, true, false)
                }
            }
            Text(
                stringResource(
                    when {
                        // Because bezJmen is checked first, its text wins if both flags are true.
                        sdileni.bezJmen -> R.string.web_bez_jmen
                        sdileni.vsechnaJmena -> R.string.web_vsichni_jmenem
                        else -> R.string.web_se_jmeny
                    }
                ),
                color = pcBila.copy(0.5f), fontSize = 12.sp, style = MaterialTheme.typography.bodyMedium
            )
        }

        // --- Rozhodčí
        val jeRozhodci = nastaveni?.rozhodci == true
        // A null settings object counts as having no referee.
        PopisekVolby(stringResource(R.string.rozhodci))
        RadekVoleb {
            Volba(stringResource(R.string.rozhodci_bez), !jeRozhodci) { model.nastavRozhodciho(false) }
            Volba(stringResource(R.string.rozhodci_s), jeRozhodci) { model.nastavRozhodciho(true) }
        }
        // This note is always shown below the referee options, whichever one is selected.
        Text(stringResource(R.string.pravidla_zamcena),
            Modifier.padding(top = 4.dp), color = pcBila.copy(0.5f), fontSize = 12.sp,
            style = MaterialTheme.typography.bodyMedium)
    }
}
