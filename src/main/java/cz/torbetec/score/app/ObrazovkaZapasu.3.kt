/*
 * Draws two parts of the match screen: a clickable score card and a pill-shaped row of referee
 * buttons. The card reads one StavZapasu from the side of team id, putting that team's numbers
 * left of those of id.druhy, and picks its blocks from the match rules and the optional countdown.
 * The button row forwards each tap to a ZapasViewModel method and reflects that view model's
 * druhePodani flow.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.core.Format
import cz.torbetec.score.core.StavZapasu
import cz.torbetec.score.core.TymId

@Composable
private fun GemyASety(zapasu: StavZapasu, odpocet: Odpocet?, id: TymId, kompaktni: Boolean, modifier: Modifier, onClick: () -> Unit) {
    val druhy = id.druhy
    // The interaction source is remembered so it survives recomposition; together with indication
    // = null, the tap runs onClick without showing a ripple.
    val source = remember { MutableInteractionSource() }
    Column(
        modifier = modifier
            .background(skNoc.copy(alpha = 0.88f), RoundedCornerShape(if (kompaktni) 22.dp else 26.dp))
            .border(1.dp, pcBila.copy(alpha = 0.1f), RoundedCornerShape(if (kompaktni) 22.dp else 26.dp))
            .clickable(interactionSource = source, indication = null, onClick = onClick)
            .padding(horizontal = if (kompaktni) 20.dp else 26.dp, vertical = if (kompaktni) 10.dp else 14.dp),
        verticalArrangement = Arrangement.spacedBy(0.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The compact variant scales fonts and spacing down together, for example 46.sp instead of
        // 58.sp for the main numbers.
        val cislo = if (kompaktni) 46.sp else 58.sp
        val malyReteh = if (kompaktni) 36.sp else 44.sp
        val mezera = if (kompaktni) 6.dp else 10.dp
        val zbyvaVymen = zapasu.zbyvaVymen
        if (odpocet != null) {
            Popisek(stringResource(if (odpocet.doZacatku) R.string.zacatek_za else R.string.cas_kola))
            Cislo(odpocet.text, cislo)
            // The when checks rozhodujiciBod first, so when both flags are set the deciding-point
            // label wins and only one label is ever shown.
            val stitek = when {
                zapasu.rozhodujiciBod -> R.string.rozhodujici_micek
                zapasu.dohravaSePoCase -> R.string.gem_se_dohraje
                else -> null
            }
            if (stitek != null) {
                Text(
                    stringResource(stitek),
                    color = pcMicek,
                    fontSize = 15.sp,
                    fontWeight = FontWeight(800),
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
        // A non-null zbyvaVymen replaces the games and sets blocks entirely, whatever the format.
        if (zbyvaVymen != null) {
            Popisek(stringResource(R.string.zbyva_vymen))
            Cislo("$zbyvaVymen", cislo)
        } else {
            // Americano matches show neither games nor sets, so the card then holds only the
            // countdown, if any, and the link text.
            if (zapasu.pravidla.format != Format.AMERICANO) {
                // The top gap is added only when the countdown block sits above; otherwise games
                // is the first block and needs none.
                Popisek(stringResource(R.string.gemy), if (odpocet != null) Modifier.padding(top = mezera) else Modifier)
                Cislo("${zapasu.gemy[id]} : ${zapasu.gemy[druhy]}", cislo)
                // With volnaGemy set, games are counted without sets, so the sets row is left out.
                if (!zapasu.pravidla.volnaGemy) {
                    Popisek(stringResource(R.string.sety), Modifier.padding(top = mezera))
                    Cislo("${zapasu.ziskaneSety[id]} : ${zapasu.ziskaneSety[druhy]}", malyReteh, pcBila.copy(alpha = 0.85f))
                }
            }
        }
        // The link text is always shown, but it has no click handler of its own; taps reach
        // onClick through the clickable column.
        Text(
            stringResource(R.string.prubeh_zapasu) + " ›",
            color = pcMicek,
            fontSize = 13.sp,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.padding(top = mezera),
        )
    }
}

/**
 * Tlačítka rozhodčího: eso, dvojchyba a druhé podání.
 */
@Composable
private fun TlacitkaRozhodciho(model: ZapasViewModel, modifier: Modifier) {
    // collectAsState recomposes this row whenever druhePodani changes, so the third button's
    // highlight follows the view model.
    val druhePodani by model.druhePodani.collectAsState()
    Row(
        modifier = modifier
            .background(skNoc.copy(alpha = 0.88f), androidx.compose.foundation.shape.CircleShape)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Eso and dvojchyba are one-shot actions with no active state; only the druhé podání
        // button toggles.
        Volba(stringResource(R.string.eso), aktivni = false, onClick = { model.eso() })
        Volba(stringResource(R.string.dvojchyba), aktivni = false, onClick = { model.dvojchyba() })
        Volba(stringResource(R.string.druhe_podani), aktivni = druhePodani, onClick = { model.prepniDruhePodani() })
    }
}
