/*
 * Draws the live match scoreboard from ZapasViewModel. It collects the match, highlight and
 * settings flows and splits the screen into two tappable team halves: side by side in landscape,
 * stacked in portrait. Each tap calls model.bod for that half's team. On top of the halves, in
 * drawing order, it places the games-and-sets block, the control buttons, the end-of-match panel,
 * the choice dialogs and the history. Later children of the Box are drawn above earlier ones.
 * Three local timers drive the screen: a 450 ms highlight flash reported back to the model, a 6 s
 * full-opacity window for the controls after each match change, and a one-second tick for the
 * countdown.
 */
package cz.torbetec.score.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.coerceIn
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.core.Faze
import cz.torbetec.score.core.Format
import cz.torbetec.score.core.ProhazovaniStran
import cz.torbetec.score.core.PrubehTepu
import cz.torbetec.score.core.Rozpis
import cz.torbetec.score.core.Statistiky
import cz.torbetec.score.core.StavZapasu
import cz.torbetec.score.core.TextBodu
import cz.torbetec.score.core.TymId
import cz.torbetec.score.core.VolbaPodani
import cz.torbetec.score.prenos.KameraTlacitko
import cz.torbetec.score.prenos.PrenosActivity
import cz.torbetec.score.sync.Vysilac
import java.util.Locale
import kotlinx.coroutines.delay

/** Barvy týmů pro historii a její pohledy – první tým A, druhý tým B. Výchozí jsou modrá a červená,
 *  kdyby se historie ukázala bez načteného zápasu. */
private val LocalBarvyTymu: ProvidableCompositionLocal<Pair<Color, Color>> = staticCompositionLocalOf {
    // Default pair used when no provider supplies one: the first colour is team A and the second
    // is team B.
    pcModraSvetla to pcCervena
}

@Composable
fun ObrazovkaZapasu(model: ZapasViewModel) {
    val zapas by model.zapas.collectAsState()
    val zvyraznit by model.zvyraznit.collectAsState()
    // With no match or no state the function returns before BoxWithConstraints, so not even the
    // black background is drawn.
    val s = zapas?.stav ?: return
    // Zvýraznění týmu po bodu je krátký záblesk; po jeho doběhnutí se ohlásí modelu.
    LaunchedEffect(key1 = zvyraznit) {
        if (zvyraznit != null) {
            delay(450)
            model.zvyrazneniZobrazeno()
        }
    }
    // remember has no key, so this value is read only on first composition. A match already at
    // KONEC opens with history shown, but a match that ends later does not open it automatically.
    var otevrenaHistorie by remember { mutableStateOf(s.faze == Faze.KONEC) }
    // Fotostudio se otevírá z karty konce zápasu.
    var otevrenoStudio by remember { mutableStateOf(false) }
    // Překryv tlačítek: po každé akci (nový zapas) nově blikne 6 s jako upozornění,
    // po těch se ztlumí (při dotyku se znovu rozsvítí).
    var ovladaceSviti by remember { mutableStateOf(true) }
    // Keyed on the zapas object itself, so every new match state (a point, an undo, a choice)
    // cancels the running delay and restarts the 6 s bright period.
    LaunchedEffect(key1 = zapas) {
        ovladaceSviti = true
        delay(6_000)
        ovladaceSviti = false
    }
    // Fades between full and 0.28 opacity over 600 ms. Modifier.alpha only changes drawing, so
    // dimmed controls still accept taps.
    val silaOvladace by animateFloatAsState(
        targetValue = if (ovladaceSviti) 1f else 0.28f,
        animationSpec = tween(600),
        label = "ovladace",
    )
    // responsivní layout (orientace + šířka + výška)
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(pcCerna),
    ) {
        val landscape = maxWidth > maxHeight
        // sirka is the shorter screen side, so the digit size scales the same way in both
        // orientations.
        val sirka = if (landscape) maxHeight else maxWidth
        val nastaveni by model.nastaveni.collectAsState()
        // Ovládání rozhodčího se ukazuje jen během zápasu.
        val rozhodci = nastaveni?.rozhodci == true && s.faze != Faze.KONEC
        // Height reserved below the halves for the bottom controls; it is 60 dp taller when the
        // referee buttons are shown.
        val panelRozhodciho = if (rozhodci) 284.dp else 224.dp
        val velikostGemu = sirka * 0.56f
        // Landscape gives each half the full height; portrait gives half the height minus the
        // control panel.
        val dostupnaVyska = if (landscape) maxHeight else maxHeight / 2f - panelRozhodciho
        // Example in portrait at 400×800 dp without referee: velikostGemu 224 dp, dostupnaVyska
        // 400−224 = 176 dp, 176/1.2 ≈ 146.7 dp. The smaller value, 146.7 dp, lies inside 56..260
        // dp and is used.
        val cisloGemu = min(velikostGemu, dostupnaVyska / 1.20f).coerceIn(56.dp, 260.dp)
        // Width of the central strip kept free for the overlaid controls. Each half pads its inner
        // edge by this amount.
        val sirkaOvladaciPulky = if (landscape) 160.dp else 120.dp
        // vlevo is the team drawn in the first (left or top) half; the second half always shows
        // its partner vlevo.druhy.
        val vlevo = s.vlevoNaDispleji
        // Dvě poloviny obrazovky, každá patří jednomu týmu; ťuknutí do ní přidá bod.
        if (landscape) {
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                PulkaTymu(
                    zapasu = s, id = vlevo,
                    zvyraznena = zvyraznit == vlevo,
                    velikostPisma = cisloGemu.value,
                    modifier = Modifier.weight(1f),
                    pad = PaddingKeStredu(end = sirkaOvladaciPulky),
                    sit = Sit.VPRAVO,
                    onClick = { model.bod(vlevo) },
                )
                val druhy = vlevo.druhy
                PulkaTymu(
                    zapasu = s, id = druhy,
                    zvyraznena = zvyraznit == druhy,
                    velikostPisma = cisloGemu.value,
                    modifier = Modifier.weight(1f),
                    pad = PaddingKeStredu(start = sirkaOvladaciPulky),
                    sit = Sit.VLEVO,
                    onClick = { model.bod(druhy) },
                )
            }
        } else {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The top half in portrait is padded 86 dp from the top and the strip width from
                // the centre; its names sit 76 dp from the top, below the controls.
                PulkaTymu(
                    zapasu = s, id = vlevo,
                    zvyraznena = zvyraznit == vlevo,
                    velikostPisma = cisloGemu.value,
                    modifier = Modifier.weight(1f),
                    pad = PaddingKeStredu(top = 86.dp, bottom = sirkaOvladaciPulky),
                    sit = Sit.DOLE,
                    odsazeniShora = 76.dp,
                    onClick = { model.bod(vlevo) },
                )
                val druhy = vlevo.druhy
                // The bottom half in portrait puts its names at the bottom. Its bottom padding and
                // names offset grow by 60 dp when the referee panel occupies the bottom.
                PulkaTymu(
                    zapasu = s, id = druhy,
                    zvyraznena = zvyraznit == druhy,
                    velikostPisma = cisloGemu.value,
                    modifier = Modifier.weight(1f),
                    pad = PaddingKeStredu(
                        top = sirkaOvladaciPulky,
                        bottom = if (rozhodci) 164.dp else 104.dp,
                    ),
                    sit = Sit.NAHORE,
                    nahore = true,
                    odsazeniZdola = if (rozhodci) 132.dp else 72.dp,
                    onClick = { model.bod(druhy) },
                )
            }
        }

        // Odpočet do začátku, případně do konce časového okna zápasu.
        val okno = remember(zapas) { model.okno() }
        // tep is the clock used for the countdown. It only advances while a time window exists.
        var tep by remember { mutableStateOf(System.currentTimeMillis()) }
        LaunchedEffect(okno) {
            if (okno == null) return@LaunchedEffect
            // The loop never exits by itself; it stops when the effect is cancelled by a new okno
            // or by leaving composition.
            while (true) { delay(1_000); tep = System.currentTimeMillis() }
        }
        // Order matters here. After time or at match end the countdown shows zero. Before zacatek
        // it counts to the start with the flag set; otherwise it counts to konec. Example: zacatek
        // 90 000 ms ahead gives casKola(90000) with true.
        val odpocet = okno?.let { o ->
            when {
                s.poCase || s.faze == Faze.KONEC -> Odpocet(false, casKola(0L))
                tep < o.zacatek -> Odpocet(true, casKola(o.zacatek - tep))
                else -> Odpocet(false, casKola(o.konec - tep))
            }
        }
        // The games block, end panel and both choice dialogs all share this centre alignment. The
        // ones listed later cover the earlier ones.
        val centrum = Alignment.Center
        // Gemy a sety uprostřed
        GemyASety(s, odpocet, vlevo, rozhodci,
            Modifier
                .align(centrum)
                .padding(bottom = if (rozhodci) 96.dp else 0.dp),
        ) { otevrenaHistorie = true }

        // Referee buttons use the same alpha as the other controls and sit 64 dp above the bottom
        // edge.
        if (rozhodci) {
            TlacitkaRozhodciho(
                model,
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 64.dp)
                    .alpha(silaOvladace),
            )
        }

        // Undo is enabled only when the match keeps previous states in minule. The tap relights
        // the controls immediately, before the model produces a new state.
        Zpet(
            modifier = Modifier
                .align(if (landscape) Alignment.BottomCenter else Alignment.BottomEnd)
                .padding(end = if (landscape) 0.dp else 12.dp)
                .alpha(silaOvladace),
            povoleno = zapas?.minule?.isNotEmpty() == true,
            onClick = {
                ovladaceSviti = true
                model.zpet()
            },
        )

        // onClick lets this control relight the dimmed overlay on touch.
        CteniSkore(
            model,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .alpha(silaOvladace),
            onClick = { ovladaceSviti = true },
        )

        // Reads the phase through zapas again; it is the same state as s, so the end-match button
        // disappears once the match is over.
        if (zapas?.stav?.faze != Faze.KONEC) {
            UkonceniZapasu(
                model,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .alpha(silaOvladace),
            )
        }

        Sdileni(
            model,
            modifier = Modifier
                .align(if (landscape) Alignment.BottomEnd else Alignment.TopStart)
                .alpha(silaOvladace),
        )

        // The end card shows the winner and the result. Its statistics link opens the history
        // (on the statistics tab), and its button ends the match and goes back.
        if (s.faze == Faze.KONEC) {
            Box(modifier = Modifier.align(centrum)) {
                SmerPodleJazyka {
                    // Setting otevrenaHistorie shows Historie at the end of the Box. Its close
                    // callback clears the flag.
                    Konec(s, Modifier, { otevrenaHistorie = true }, { model.novyZapas() }, { otevrenoStudio = true })
                }
            }
        }

        // Volba tie-breaku, dokud na ni stav zápasu čeká.
        if (s.cekaNaVolbuTieBreaku && s.faze != Faze.KONEC) {
            // Shown only while the state is waiting for the tie-break choice and the match is
            // still running.
            VolbaTieBreaku(Modifier.align(centrum), model::zvolTieBreak)
        }

        // The serve dialog appears while cekaNaPodavajiciho is non-null. The pending value is
        // passed on together with the state.
        s.cekaNaPodavajiciho?.let { cekani ->
            if (s.faze != Faze.KONEC) {
                VolbaPodavajiciho(s, cekani, Modifier.align(centrum), model::zvolPodavajiciho)
            }
        }

        // Historie setů (na vyžádání); po konci zápasu začíná statistikami.
        if (otevrenaHistorie) Historie(model, { otevrenaHistorie = false }, if (s.faze == Faze.KONEC) 1 else 0)
        if (otevrenoStudio) Fotostudio(model) { otevrenoStudio = false }
    }
}

/*
 * Renders one team's half of a match scoreboard as a coloured, tappable panel. The panel shows the
 * players' names, a serve marker and the team's current points, with court lines drawn underneath.
 * PulkaTymu reads the team and serve state from StavZapasu and gets colours from barvaTymu. It
 * passes the panel's size to caryKurtu through drawBehind, and caryKurtu picks the line layout
 * from the Sit value. A tap anywhere only calls onClick, so any change to the match is up to the
 * caller.
 */
/**
 * Fills its given space with one team's panel. When nahore is true, the name row sits at the
 * bottom with bottom padding odsazeniZdola; otherwise it sits at the top with top padding
 * odsazeniShora. The score is centred, and pad offsets it.
 */
@Composable
private fun PulkaTymu(
    zapasu: StavZapasu,
    id: TymId,
    zvyraznena: Boolean,
    velikostPisma: Float,
    modifier: Modifier,
    pad: PaddingKeStredu,
    sit: Sit,
    nahore: Boolean = false,
    odsazeniShora: Dp = 14.dp,
    odsazeniZdola: Dp = 72.dp,
    onClick: () -> Unit,
) {
    val tym = zapasu.tymy[id]
    val barva = barvaTymu(tym.barva)
    // Toggling zvyraznena fades between the highlighted and the base colour instead of switching
    // at once.
    val zaklad by animateColorAsState(
        targetValue = if (zvyraznena) barva.zvyraznena else barva.zaklad,
        label = "pozadi"
    )
    // Remembered so the same source survives recomposition; with indication = null a tap shows no
    // ripple.
    val interakce = remember { MutableInteractionSource() }

    // Modifier order sets the layers: background fills first, drawBehind paints the court lines
    // over that fill, and the names and score draw last, on top.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(zaklad)
            .drawBehind { caryKurtu(sit) }
            .clickable(
                interactionSource = interakce,
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.TopStart
    ) {

        // HRÁČI + SERVE
        Row(
            modifier = Modifier
                .align(if (nahore) Alignment.BottomCenter else Alignment.TopCenter)
                .padding(
                    start = 60.dp,
                    top = if (nahore) 0.dp else odsazeniShora,
                    end = 60.dp,
                    bottom = if (nahore) odsazeniZdola else 0.dp
                )
                ,
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {

            // míček vlevo od jmen u podávajícího týmu
            if (zapasu.podani.tym == id) {
                // Shown only when the serving team's id matches this panel's id, 8 dp before the
                // names.
                MicekSVlnkou(
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .size(26.dp)
                )
            }

            Text(
                text = tym.hraci.joinToString(" / "),
                color = barva.text,
                fontSize = 21.sp,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium
            )
        }

        // SKÓRE
        val body = bodyText(zapasu, id)
        // u výhody se číselná část za "AD" vykreslí menším písmem
        val cislaZaAD: String? =
            body.dropWhile { !it.isDigit() }.takeIf { body.startsWith("AD") }
        // For "AD2", cislaZaAD is "2" and hlavniCast is "AD". Text not starting with "AD"
        // gives null, drops nothing and stays full size. A bare "AD" gives an empty cislaZaAD,
        // which still shrinks "AD" to 0.78.
        val hlavniCast = body.dropLast(cislaZaAD?.length ?: 0)

        // With velikostPisma 100, an advantage renders "AD" at 78 sp and its digits at 36 sp,
        // while a plain score renders at 100 sp.
        val label = buildAnnotatedString {
            withStyle(
                SpanStyle(
                    fontSize = (if (cislaZaAD != null) velikostPisma * 0.78f else velikostPisma).sp
                )
            ) {
                append(hlavniCast)
            }
            if (cislaZaAD != null) {
                withStyle(
                    SpanStyle(
                        fontSize = (velikostPisma * 0.36f).sp
                    )
                ) {
                    append(cislaZaAD)
                }
            }
        }

        // Because the spans set their own sizes, fontSize here only covers text outside them.
        // letterSpacing tightens by 2% of the size, e.g. -2 sp at 100.
        Text(
            text = label,
            modifier = Modifier
                .align(Alignment.Center)
                .padding(
                    start = pad.start,
                    top = pad.top,
                    end = pad.end,
                    bottom = pad.bottom
                ),
            color = barva.text,
            fontSize = velikostPisma.sp,
            fontWeight = FontWeight.Black,
            fontFamily = archivoBody,
            letterSpacing = (-0.02f * velikostPisma).sp,
            maxLines = 1,
            style = MaterialTheme.typography.displayLarge
        )


    }
}

/**
 * Draws four lines in the panel's pixel space, 2 dp thick, in skCaraKurtu.
 */
private fun DrawScope.caryKurtu(sit: Sit) {
    val sil = 2.dp.toPx()
    val w = size.width
    val h = size.height
    fun cara(x: Float, y: Float, x2: Float, y2: Float) {
        drawLine(skCaraKurtu, Offset(x, y), Offset(x2, y2), strokeWidth = sil)
    }

    when (sit) {
        Sit.VPRAVO, Sit.VLEVO -> {
            val okraj = 64.dp.toPx()
            // Lines start at 38% of width and run to the right edge for VPRAVO, or start at 62%
            // and run to the left edge for VLEVO. With w = 1000 px, VPRAVO spans x = 380 to 1000,
            // drawn at both 64 dp margins and at h / 2, with a vertical joining them at kmitX.
            val kmitX = if (sit == Sit.VPRAVO) w * 0.38f else w * 0.62f
            val konecX = if (sit == Sit.VPRAVO) w else 0f
            cara(kmitX, okraj, konecX, okraj)
            cara(kmitX, h - okraj, konecX, h - okraj)
            cara(kmitX, okraj, kmitX, h - okraj)
            cara(kmitX, h / 2, konecX, h / 2)
        }
        Sit.DOLE, Sit.NAHORE -> {
            val okraj = 28.dp.toPx()
            // This is the same shape turned, with a 28 dp side margin. For DOLE the crossing line
            // is at 38% of height and the side and centre lines run down to the bottom; for NAHORE
            // it is at 62% and they run up to the top. With h = 500 px, DOLE spans y = 190 to 500.
            val kmitY = if (sit == Sit.DOLE) h * 0.38f else h * 0.62f
            val konecY = if (sit == Sit.DOLE) h else 0f
            cara(okraj, kmitY, okraj, konecY)
            cara(w - okraj, kmitY, w - okraj, konecY)
            cara(okraj, kmitY, w - okraj, kmitY)
            cara(w / 2, kmitY, w / 2, konecY)
        }
    }
}

/*
 * Draws two parts of the match screen: a clickable score card and a pill-shaped row of referee
 * buttons. The card reads one StavZapasu from the side of team id, putting that team's numbers
 * left of those of id.druhy, and picks its blocks from the match rules and the optional countdown.
 * The button row forwards each tap to a ZapasViewModel method and reflects that view model's
 * druhePodani flow.
 */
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
            .background(skNoc.copy(alpha = 0.88f), CircleShape)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Eso and dvojchyba are one-shot actions with no active state; only the druhé podání
        // button toggles.
        Volba(stringResource(R.string.eso), vybrana = false, onClick = { model.eso() })
        Volba(stringResource(R.string.dvojchyba), vybrana = false, onClick = { model.dvojchyba() })
        Volba(stringResource(R.string.druhe_podani), vybrana = druhePodani, onClick = { model.prepniDruhePodani() })
    }
}

/*
 * Shared Compose pieces for the match screen: text styles for labels and big numbers, a countdown
 * time formatter, a team points text helper, a back button and a voice score-reading toggle. The
 * toggle subscribes to the view model's state flows with collectAsState, so it redraws whenever
 * the voice mode, the warning or the recorded heartbeat count changes.
 */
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

/*
 * Builds three pieces of the match screen: a red warning banner, a small end-match button with a
 * confirmation dialog, and a result card shown when the match is over. The banner and the button
 * talk to ZapasViewModel directly, while the card reads only a StavZapasu snapshot and reports
 * taps through its two callbacks. Each piece decides for itself whether to draw anything, so
 * callers can place them unconditionally.
 */
@Composable
private fun Hlaska(s: String?, model: ZapasViewModel) {
    // A null message returns before emitting anything, so the banner takes no space when there is
    // no warning.
    val tx = s ?: return
    // The outer 6 dp top padding sits outside the red background, while the inner 8 dp padding is
    // inside both the background and the clickable area. Tapping anywhere on the red box calls
    // varovaniZobrazeno on the model.
    Text(
        text = tx,
        color = pcBila,
        fontSize = 13.sp,
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier
            .padding(top = 6.dp)
            .background(pcCervena.copy(alpha = 0.92f))
            .clickable { model.varovaniZobrazeno() }
            .padding(8.dp)
    )
}

// Tlačítko pro ukončení zápasu — otevře potvrzovací dialog
@Composable
private fun UkonceniZapasu(model: ZapasViewModel, modifier: Modifier) {
    // The flag is remembered locally, so the open or closed state lives only while this composable
    // stays in composition and is not kept in the view model. The dialog buttons get the state
    // itself and close the dialog before they act.
    val ptame = remember { mutableStateOf(false) }
    var dialogOtevren by ptame
    // The caller's modifier is applied first, then the 12 dp outer margin, then the circular
    // background and click area, with the pill's inner padding last.
    Text(
        text = stringResource(R.string.ukoncit),
        color = pcBila.copy(alpha = 0.7f),
        fontSize = 12.sp,
        style = MaterialTheme.typography.labelLarge,
        modifier = modifier
            .padding(12.dp)
            .background(skNoc.copy(alpha = 0.72f), CircleShape)
            .clickable { dialogOtevren = true }
            .padding(horizontal = 14.dp, vertical = 7.dp)
    )
    // The dialog is composed only while the flag is true. Dismissing it, cancelling, or any of the
    // three endings all set the flag back to false.
    if (dialogOtevren) {
        SmerPodleJazyka {
            // Every ending closes the dialog before calling the model, so the dialog is already
            // hidden when the match ends: dohrat saves it, ukoncitDohratPriste keeps it for later
            // and ukoncitAZahodit (the Java button, labelled by zahoditObsah) throws it away.
            AlertDialog(
                onDismissRequest = { dialogOtevren = false },
                confirmButton = { UkonceniTlacitka(model, ptame)() },
                dismissButton = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        (ZahoditZapasTlacitko(model, ptame) as @Composable () -> Unit)()
                        TextButton(onClick = { dialogOtevren = false }) {
                            Text(stringResource(R.string.zrusit))
                        }
                    }
                },
                title = { Text(stringResource(R.string.ukoncit_zapas)) },
                text = { Text(stringResource(R.string.ukoncit_zapas_dotaz)) },
                containerColor = pcCerna
            )
        }
    }
}

/** Obsah tlačítka dialogu, které zápas ukončí a zahodí (ZahoditZapasTlacitko). */
internal val zahoditObsah: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.zahodit_zapas)) }

// ── Vítězná karta na konci zápasu ─────────────────────────────────
@Composable
internal fun Konec(
    zapasu: StavZapasu,
    modifier: Modifier,
    onStatistiky: () -> Unit,
    onKonec: () -> Unit,
    onStudio: (() -> Unit)? = null,
) {
    // For every format except VOLNE, the card appears only once a winner is set. VOLNE always
    // shows the card, and a null vitez then reads as a draw.
    val volne = zapasu.pravidla.format == Format.VOLNE
    if (!volne && zapasu.vitez == null) return

    val karta = RoundedCornerShape(28.dp)
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        modifier = modifier
            .padding(16.dp)
            .widthIn(max = 520.dp)
            .fillMaxWidth()
            .background(color = skNoc, shape = karta)
            .border(width = 1.dp, color = pcBila.copy(alpha = 0.10f), shape = karta)
            .padding(horizontal = 22.dp, vertical = 16.dp)
    ) {
        // 1) Kdo vyhrál (nebo remíza)
        Text(
            text = stringResource(if (zapasu.vitez == null) R.string.remiza else R.string.vyhrava),
            color = pcMicek,
            style = MaterialTheme.typography.labelLarge
        )
        // vitez is used as an index into tymy, and that team's players are joined with " / ".
        // Nothing is shown on a draw.
        zapasu.vitez?.let { jejichTym ->
            Text(
                text = zapasu.tymy[jejichTym].hraci.joinToString(" / "),
                color = pcBila,
                fontSize = 34.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = InstrumentSerif,
                textAlign = TextAlign.Center,
                lineHeight = 36.sp
            )
        }
        // 2) Součet výsledku
        if (zapasu.pravidla.format == Format.VOLNE) {
            // When volnaSety is set, sets won are shown, otherwise games, for example "3 : 2".
            val sk = if (zapasu.pravidla.volnaSety) zapasu.ziskaneSety else zapasu.gemy
            Text(
                text = "${sk.a} : ${sk.b}",
                color = pcBila,
                fontSize = 40.sp,
                fontWeight = FontWeight(800),
                fontFamily = archivoCisla
            )
        } else {
            // Formats other than VOLNE show the set-by-set result instead of one total.
            VysledekPoSetech(zapasu)
        }
        // 3) Prohlédnout si průběh a statistiky
        OdkazKarty(stringResource(R.string.prubeh_a_statistiky), onStatistiky)
        // 3b) Sdílecí karta zápasu ve fotostudiu
        onStudio?.let { OdkazKarty(stringResource(R.string.studio), it) }
        // 4) Ukončit zápas a vrátit se
        Button(
            onClick = onKonec,
            modifier = Modifier.fillMaxWidth().height(54.dp),
            colors = ButtonDefaults.buttonColors(containerColor = pcMicek, contentColor = pcCerna)
        ) { Text(stringResource(R.string.ukoncit_a_zpet)) }
    }
}

/** Odkaz na kartě konce zápasu: text se šipkou v obrysu, klepnutím otevře [klik]. */
@Composable
private fun OdkazKarty(text: String, klik: () -> Unit) {
    Text(
        text = "$text ›",
        color = pcMicek,
        fontSize = 16.sp,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelLarge,
        modifier = Modifier
            .fillMaxWidth()
            .border(width = 1.5.dp, color = pcMicek.copy(alpha = 0.6f), shape = CircleShape)
            .clickable { klik() }
            .padding(vertical = 12.dp)
    )
}

/**
 * Because this is a getter, every read returns the current pcCervena value.
 */
private val PcCervenaHlaska get() = pcCervena

/*
 * Shows a small status bubble for sharing the current match to the scoretap web, plus a dialog
 * that appears when the bubble is tapped. Sdileni reads the share setting, the send state, the
 * last-send value and the scoretap link from ZapasViewModel flows through collectAsState, so any
 * change to them redraws it. The send state sets the bubble's colour and text. A local flag opens
 * the dialog, which can copy or share the match link or call model.smazZWebu to take the match off
 * the web.
 */
// Bublina se stavem sdílení na web; klik otevře dialog s odkazem na zápas,
// který jde zkopírovat nebo poslat dál.
@Composable
private fun Sdileni(model: ZapasViewModel, modifier: Modifier) {
    // Send state from Vysilac, which drives both the colour and the text below.
    val stav by model.stavSdileni.collectAsState()
    // Only compared with zero here: a positive value selects the sent text, and anything else
    // selects the waiting text.
    val naposledy by model.sdilenoNaposledy.collectAsState()
    val nast by model.sdileni.collectAsState()
    // Vypnuté sdílení = žádná bublina.
    if (!nast.zapnuto) return
    // Kept across recompositions. A tap on the bubble sets it to true, and dismissing the dialog
    // or pressing either dialog button sets it back to false.
    var sdileniOkno by remember { mutableStateOf(false) }
    val odkaz by model.odkazSkoretap.collectAsState()
    // Odkaz na scoretap se zjišťuje při prvním zobrazení bubliny.
    LaunchedEffect(Unit) { model.zjistiOdkazSkoretap() }
    // VZDAL is red and ODESLANO is pcMicek. Every other state, including ZKOUSIM and ODESILAM,
    // uses white at 70% opacity.
    val barva = when (stav) {
        Vysilac.Stav.VZDAL  -> pcCervena
        Vysilac.Stav.ODESLANO -> pcMicek
        else -> pcBila.copy(alpha = 0.7f)
    }
    // VZDAL, ZKOUSIM and ODESILAM each have their own string. ODESLANO and any other state fall to
    // the else branch, which passes naposledy through pred into web_odeslano when it is above zero
    // and otherwise shows web_ceka.
    val text = when (stav) {
        Vysilac.Stav.VZDAL    -> stringResource(R.string.web_nejde)
        Vysilac.Stav.ZKOUSIM  -> stringResource(R.string.web_zkousim)
        Vysilac.Stav.ODESILAM -> stringResource(R.string.web_posilam)
        else -> if (naposledy > 0) stringResource(R.string.web_odeslano, pred(naposledy))
                else stringResource(R.string.web_ceka)
    }
    // Klikatelná bublina s tmavým polopropustným pozadím; klik otevře dialog s odkazem.
    Row(
        modifier = modifier.padding(12.dp)
            .background(skNoc.copy(alpha = 0.72f), CircleShape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) { sdileniOkno = true }
            .padding(horizontal = 14.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) { Text(text, color = barva, fontSize = 12.sp, style = MaterialTheme.typography.labelLarge)
    }
    if (sdileniOkno) {
        // Otevřený dialog zveřejní zápas znovu, jak teď stojí.
        LaunchedEffect(Unit) { model.zjistiOdkazSkoretap() }
        // Read during composition so the copy and share click handlers can use it later.
        val kontext = LocalContext.current
        // čtení stavu, aby se dialog překreslil po zjištění odkazu
        odkaz
        // Computed again on every recomposition of the dialog, so it picks up the link once
        // zjistiOdkazSkoretap has found it. It may be null.
        val odkazNaZapas = model.odkazNaZapas()
        // Both buttons close the dialog. The confirm button then also removes the match from the
        // web.
        AlertDialog(
            onDismissRequest = { sdileniOkno = false },
            confirmButton = {
                TextButton(onClick = { sdileniOkno = false; model.smazZWebu() }) {
                    Text(stringResource(R.string.stahnout_z_webu))
                }
            },
            dismissButton = {
                TextButton(onClick = { sdileniOkno = false }) { Text(stringResource(R.string.zavrit)) }
            },
            title = { Text(stringResource(R.string.sdileni_na_scoretap), color = pcBila) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Bez odkazu se adresa ani tlačítka nezobrazují.
                    if (odkazNaZapas != null) {
                        Text(odkazNaZapas, color = pcMicek, fontSize = 13.sp,
                            style = MaterialTheme.typography.bodyMedium)
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.Top) {
                            // Both handlers capture the non-null link from this recomposition
                            // along with the context.
                            TextButton(onClick = { kopirujOdkaz(kontext, odkazNaZapas) }) {
                                Text(stringResource(R.string.kopirovat_odkaz))
                            }
                            TextButton(onClick = { posliOdkaz(kontext, odkazNaZapas) }) {
                                Text(stringResource(R.string.sdilet_odkaz))
                            }
                        }
                    }
                    // Shown whether or not a link exists, so the dialog always explains the remove
                    // action.
                    Text(stringResource(R.string.stahnout_z_webu_popis), color = pcBila.copy(alpha = 0.8f))
                }
            },
            containerColor = pcCerna,
        )
    }
}

/*
 * Shows a match's point history in the colours of its teams, and formats how long ago a moment
 * was. Historie reads the match from the view model, derives a pair of highlighted colours, team A
 * first, and provides them to HistorieObsah through a static composition local.
 */
/** Doba, která uplynula od [cas] (v milisekundách), v řeči uživatele – do 90 vteřin ve vteřinách,
 *  jinak v minutách. */
@Composable
private fun pred(cas: Long): String {
    // The result is clamped at zero, so a timestamp in the future gives 0 seconds. For example,
    // 125 000 ms ago is 125 s, which is not under 90, so it shows 125 / 60 = 2 minutes.
    val vterin = ((System.currentTimeMillis() - cas) / 1000).coerceAtLeast(0)
    return if (vterin < 90) stringResource(R.string.pred_vterinami, vterin)
    else stringResource(R.string.pred_minutami, vterin / 60)
}

// ---- Historie bodů ---------------------------------------------------------------------------

/** Historie zápasu v barvách jeho týmů; bez načteného zápasu ve výchozích barvách. */
@Composable
fun Historie(model: ZapasViewModel, zavri: () -> Unit, zacitZalozkou: Int = 0) {
    val zapas by model.zapas.collectAsState()
    val tymy = zapas?.stav?.tymy
    // If either the match or its state is null, the same defaults as LocalBarvyTymu are used.
    val barvy = tymy?.let { barvaTymu(it.a.barva).zvyraznena to barvaTymu(it.b.barva).zvyraznena }
        ?: (pcModraSvetla to pcCervena)
    // Because the local is static, a change of colours recomposes the whole history content
    // beneath it.
    androidx.compose.runtime.CompositionLocalProvider(LocalBarvyTymu provides barvy) {
    SmerPodleJazyka { HistorieObsah(model, zavri, zacitZalozkou) } }
}

/** Neprůhledný panel přes celou obrazovku s nadpisem a tlačítkem Zavřít (historie, fotostudio). */
@Composable
internal fun PanelSNadpisem(nadpis: String, zavri: () -> Unit, mezera: Dp, obsah: @Composable ColumnScope.() -> Unit) {
    // The opaque background covers the screen below, and the empty pointerInput keeps taps from
    // reaching it (the team halves of the match).
    Column(
        Modifier
            .fillMaxSize()
            .background(pcCerna)
            .pointerInput(Unit) {}
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 18.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(mezera),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(nadpis, Modifier.weight(1f),
                color = pcBila, fontSize = 20.sp, style = MaterialTheme.typography.titleLarge)
            TextButton(onClick = zavri) { Text(stringResource(R.string.zavrit), color = pcMicek) }
        }
        obsah()
    }
}

/**
 * Průběh zápasu po gemech, statistiky, hráči a nastavení zápasu v záložkách přes celou obrazovku.
 * Začíná na záložce [zacitZalozkou]: 0 průběh, 1 statistiky, 2 hráči, 3 nastavení.
 */
@Composable
internal fun HistorieObsah(model: ZapasViewModel, zavri: () -> Unit, zacitZalozkou: Int) {
    val zapas by model.zapas.collectAsState()
    // Zpět zavře jen historii, ne zápas.
    BackHandler(onBack = zavri)
    var zalozka by remember { mutableIntStateOf(zacitZalozkou) }
    val locale = LocalConfiguration.current.locales[0]
    PanelSNadpisem(stringResource(R.string.prubeh_a_statistiky), zavri, 8.dp) {
        RadekVoleb {
            listOf(R.string.prubeh_zapasu, R.string.statistiky, R.string.hraci, R.string.nastaveni_zapasu)
                .forEachIndexed { i, popis ->
                    Volba(zalozkou(locale, stringResource(popis)), i == zalozka) { zalozka = i }
                }
        }
        when (zalozka) {
            0 -> {
                // Rozpis po gemech se přepočítá po každém tahu i po vrácení.
                val gemy = remember(zapas?.zaznam?.size) { model.gemy() }
                val minuty = remember(gemy) { Rozpis.minutyGemu(gemy) }
                if (gemy.isEmpty()) {
                    Text(stringResource(R.string.zatim_nic), color = pcBila.copy(alpha = 0.7f),
                        fontSize = 15.sp, style = MaterialTheme.typography.bodyMedium)
                }
                // Numbers of games restart in every set, so each set gets its caption once the
                // match has more than one.
                val viceSetu = gemy.any { it.set != gemy.first().set }
                gemy.forEachIndexed { i, gem ->
                    if (viceSetu && gem.set != gemy.getOrNull(i - 1)?.set) {
                        PopisekVolby(stringResource(R.string.set_cislo, gem.set))
                    }
                    RadekGemu(gem, minuty.getOrElse(i) { 0L }, model)
                }
            }
            1 -> Statistiky(model)
            2 -> Ucastnici(model)
            else -> NastaveniZaBehu(model)
        }
    }
}

/*
 * Renders one game of a match breakdown as a rounded row: a stripe in the serving team's color,
 * the game number, who served and for how long, the points with their marks, and the game score or
 * an in-progress label. The row reads the match from the view model's state flow only to pick the
 * stripe color. Everything else comes from the given game and minute count.
 */
// Lowercases the text and capitalizes its first letter.
private fun zalozkou(locale: Locale, s: String): String {
    val t = s.lowercase(locale)
    return t.replaceFirstChar { it.titlecase(locale) }
}

@Composable
private fun RadekGemu(gem: Rozpis.Gem, minut: Long, model: ZapasViewModel) {
    val zapas by model.zapas.collectAsState()
    // A podava of 0 means team A and any other value means team B. If there is no match, state or
    // team yet, this is null.
    val podavajiciTym = zapas?.stav?.tymy?.get(if (gem.podava == 0) TymId.A else TymId.B)
    val tvar = RoundedCornerShape(16.dp)
    // The IntrinsicSize.Min height lets the fillMaxHeight stripe stretch to the height of the
    // tallest child instead of the whole available height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(pcBila.copy(alpha = 0.06f), tvar)
            .clip(tvar)
            .height(IntrinsicSize.Min),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .fillMaxHeight()
                .width(5.dp)
                .background(podavajiciTym?.let { barvaTymu(it.barva).zvyraznena } ?: pcBila.copy(alpha = 0.2f)),
        )
        Text(
            gem.gem.toString() + ".",
            modifier = Modifier.padding(start = 12.dp, end = 12.dp),
            color = pcBila.copy(alpha = 0.6f),
            fontSize = 16.sp,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = archivoCisla,
        )
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(vertical = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                stringResource(R.string.podaval, model.podavajici(gem.podava, gem.podavaHrac)) +
                        if (minut > 0) "  ·  " + cas(minut) else "",
                color = pcBila.copy(alpha = 0.55f),
                fontSize = 12.sp,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Points are paired with marks by index, and a missing or blank mark shows the point
            // alone. For example, body ["15","30"] with znacky ["A"] gives "15 A   30".
            Text(
                gem.body.mapIndexed { i, b ->
                    val z = gem.znacky.getOrElse(i) { "" }
                    if (z.isBlank()) b else "$b $z"
                }.joinToString("   "),
                color = pcBila,
                fontSize = 15.sp,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        // A null skore means the game is still being played. It shows a dimmer, smaller label in
        // the default font instead of the score.
        Text(
            gem.skore ?: stringResource(R.string.hraje_se),
            modifier = Modifier.padding(start = 12.dp, end = 16.dp),
            color = if (gem.skore != null) pcMicek else pcBila.copy(alpha = 0.5f),
            fontSize = if (gem.skore != null) 19.sp else 14.sp,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = if (gem.skore != null) archivoCisla else null,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/*
 * Shows a match's per-set score as one row per team, and offers helpers that format elapsed
 * minutes and copy or share a match link. The set list combines the finished sets with the current
 * game count while play continues. Both team rows read from that same list, so their columns line
 * up. The link helpers stand apart from the composable and need only a Context.
 */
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

/*
 * Draws the in-match controls: a button that sends the match to other devices, the camera button,
 * and a header row that opens or closes a settings panel. While the panel is open, it reads the
 * voice mode, sharing, settings, side-switching and match flows from the model as Compose state
 * and draws rows of options. Each option calls a model setter. The new value comes back through
 * the collected flow and the panel redraws. The rows that show which player stands on which side
 * are recalculated only when the match record grows or shrinks.
 */
@Composable
private fun NastaveniZaBehu(model: ZapasViewModel) {
    // The open or closed flag lives only in this composition and is not held in the model, so it
    // goes back to closed whenever the panel leaves the composition.
    val rozbaleno = remember { mutableStateOf(false) }
    val rezim by model.rezimHlasu.collectAsState()
    val sdileniStav = model.sdileni.collectAsState()
    val sdileni by sdileniStav
    val nastaveni by model.nastaveni.collectAsState()
    val strany by model.prohazovaniStran.collectAsState()
    // LocalContext can only be read while composing, so it is captured here and then used inside
    // the click lambda that sends the match.
    val context = LocalContext.current

    TextButton(onClick = { model.odesliZapasNaOstatni(context) }) {
        Text(stringResource(R.string.odeslat_preneseni_zapasu))
    }

    KameraTlacitko(model)

    // Překryv se skóre pro přenos, otevřený na tomto zařízení.
    TextButton(onClick = { otevriPrenos(context, model) }) {
        Text(stringResource(R.string.prenos_skore))
    }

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
                val tym = stav.tymy[tymId]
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
                // Sharing is on whenever the mode is not "ne", so switching on picks the live mode
                // and switching off sets "ne"; the no-names flag is passed through unchanged.
                model.nastavSdileni(if (sdileni.zapnuto) "ne" else "live", sdileni.bezJmen)
            }
        }
        // Kdy se skóre na web posílá; jen při zapnutém sdílení.
        if (sdileni.zapnuto) RadekVoleb { SdileniVolbyLambda(model, sdileniStav)(this) }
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

/*
 * Every helper here draws with the pcBila, pcCerna and pcMicek colours and labelLarge type,
 * changing only alpha and size. Volba shows a chosen option as a solid pcMicek pill with pcCerna
 * text, and an unchosen one as a faint white pill. The plain functions read and write a
 * MutableState<Boolean>, which recomposes its readers, or open PrenosActivity.
 */
// Small helpers of the match screen: an option caption, a wrapping row of options and a
// selectable option chip, plus the lambdas used by NastaveniZaBehu.

private fun nastaveniZaBehuLambda133(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun nastaveniZaBehuLambda134(state: MutableState<Boolean>, hodnota: Boolean) {
    state.value = hodnota
}

private fun otevriPrenos(context: Context, model: ZapasViewModel) {
    // The transfer state and match link are fetched from the model each time this runs, so they
    // match the model at that moment.
    PrenosActivity.otevri(context, model.stavProPrenos(), model.odkazNaZapas())
}

@Composable
private fun PopisekVolby(text: String) {
    Text(
        text = text,
        color = pcBila.copy(alpha = 0.5f),
        fontSize = 12.sp,
        style = MaterialTheme.typography.labelLarge
    )
}

@Composable
private fun RadekVoleb(obsah: @Composable FlowRowScope.() -> Unit) {
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = obsah
    )
}

@Composable
internal fun Volba(text: String, vybrana: Boolean, onClick: () -> Unit) {
    val color = if (vybrana) pcCerna else pcBila.copy(alpha = 0.8f)
    val background = if (vybrana) pcMicek else pcBila.copy(alpha = 0.08f)
    val modifier = Modifier.background(color = background, shape = CircleShape)
    // Remembering the source keeps one instance across recompositions, and indication = null
    // removes the ripple, so only the colour change signals selection.
    val source = remember { MutableInteractionSource() }
    Text(
        text = text,
        modifier = modifier
            .clickable(
                interactionSource = source,
                indication = null,
                onClick = onClick
            )
            .padding(horizontal = 14.dp, vertical = 8.dp),
        color = color,
        fontSize = 13.sp,
        style = MaterialTheme.typography.labelLarge
    )
}

/*
 * Builds one card per match participant from the view model's participant and match state flows
 * and recomposes whenever either flow emits. Set boundaries and set statistics come from the view
 * model and are cached against the length of the match record. Each card shows who the participant
 * is or lets them pick a player slot, then their measured values, a heart-rate chart, per-set or
 * whole-match segments from PrubehTepu with the most demanding one highlighted, and personal
 * statistics for the chosen slot.
 */
/** Popisek tlačítka, které znovu otevře výběr hráče. */
@Composable
private fun obsahTlacitkaRozbalit() {
    Text(stringResource(R.string.zmenit), color = pcMicek, fontSize = 13.sp, style = MaterialTheme.typography.labelLarge)
}

/** Výběr sebe mezi hráči obou týmů; po volbě se výběr přes [meni] zase schová. */
@Composable
private fun FlowRowScope.ucastniciVoleb(
    stav: StavZapasu,
    vybrany: Pair<TymId, Int>?,
    model: ZapasViewModel,
    otevreno: Boolean,
    meni: (Boolean) -> Unit,
) {
    for (tym in listOf(TymId.A, TymId.B)) {
        // The colour name is computed once per team and lowercased, so each label reads "jmeno
        // · barva".
        val barva = nazevBarvy(stav.tymy[tym].barva).lowercase()
        for ((i, jmeno) in stav.tymy[tym].hraci.withIndex()) {
            // Selection compares the (team, index) pair, so players with the same name stay
            // distinct; when vybrany is null, nothing is selected.
            Volba("$jmeno · $barva", vybrany == tym to i) {
                model.zvolSebe(tym, i)
                meni(false)
            }
        }
    }
}

// Draws the list of match participants, each with their name, heart-rate and step values,
// set summaries and personal statistics.
@Composable
private fun Ucastnici(model: ZapasViewModel) {
    val ucastnici by model.ucastnici.collectAsState()
    val zapas by model.zapas.collectAsState()
    // Without a match state nothing is drawn at all, not even the closing note at the end.
    val stav = zapas?.stav ?: return
    // An empty participant list shows only the empty message; the early return also skips the
    // closing note.
    if (ucastnici.isEmpty()) {
        Text(
            stringResource(R.string.hraci_prazdno),
            style = MaterialTheme.typography.bodyMedium,
            color = pcBila.copy(alpha = 0.75f),
            fontSize = 14.sp,
            modifier = Modifier.padding(vertical = 8.dp)
        )
        return
    }
    // Zdroj na rozpad sad — stejný, jaký přikresluje graf minutáže.
    val konceSety = remember(zapas?.zaznam?.size) { model.konceSetu() }
    val sady = remember(zapas?.zaznam?.size) { model.statistikySad() }
    // Only the classic format or free sets split the match by set; otherwise the chart gets no set
    // boundaries and the segments cover the whole match.
    val poSadach = stav.pravidla.format == Format.KLASICKY ||
        stav.pravidla.volnaSety
    for (u in ucastnici) {
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    pcBila.copy(alpha = 0.06f),
                    RoundedCornerShape(20.dp)
                )
                .padding(horizontal = 18.dp, vertical = 14.dp)
        ) {
            val moje = u.hrac
            // Keyed by the participant's name, so each card keeps its own flag; it starts false,
            // hiding the slot choice for a participant who already has a slot.
            var vyberOtevren by remember(u.jmeno) { mutableStateOf(false) }
            // The slot is a pair of team index and player index; getOrNull turns an out-of-range
            // player index into null, which makes the label fall back to the plain name.
            val jsemVe = moje?.let { (tym, i) -> stav.tymy[tym].hraci.getOrNull(i) }
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(
                    if (moje != null && jsemVe != null) {
                        stringResource(
                            R.string.ty_jsi, jsemVe,
                            nazevBarvy(stav.tymy[moje.first].barva)
                                .lowercase(Locale.ROOT)
                        )
                    } else {
                        u.jmeno
                    },
                    style = MaterialTheme.typography.titleLarge,
                    fontSize = 18.sp,
                    color = pcBila,
                    modifier = Modifier.weight(1f)
                )
                // The button appears only while a slot is chosen and the choice is still hidden;
                // pressing it opens the choice row below.
                if (moje != null && !vyberOtevren) {
                    TextButton(onClick = { vyberOtevren = true }) {
                        obsahTlacitkaRozbalit()
                    }
                }
            }
            // The choice row shows when no slot is chosen yet or after expanding; the callback
            // lets ucastniciVoleb set the flag back.
            if (moje == null || vyberOtevren) {
                Text(
                    stringResource(R.string.kdo_jsi_ty),
                    fontSize = 13.sp,
                    color = pcBila.copy(alpha = 0.7f)
                )
                RadekVoleb {
                    ucastniciVoleb(
                        stav,
                        moje,
                        model,
                        vyberOtevren
                    ) { vyberOtevren = it }
                }
            }
            val h = u.hodnoty
            RadekHodnoty(
                stringResource(R.string.tep_prumer),
                h.tepPrumer?.toString()
            )
            RadekHodnoty(stringResource(R.string.tep_max), h.tepMax?.toString())
            RadekHodnoty(
                stringResource(R.string.kroky),
                h.kroky?.let(::tisice)
            )
            RadekHodnoty(
                stringResource(R.string.kalorie),
                h.kalorie?.let { "$it kcal" }
            )
            // Shown whenever at least one value was taken over rather than measured here.
            if (h.prevzato > 0) {
                Text(
                    stringResource(R.string.hraci_mereni_prevzato),
                    fontSize = 13.sp,
                    color = pcCerna,
                    modifier = Modifier
                        .padding(top = 6.dp)
                        .background(
                            pcMicek,
                            RoundedCornerShape(12.dp)
                        )
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                )
            }
            // A chart needs at least two samples that carry a heart rate; for example, five
            // samples with only one heart rate draw no chart.
            if (u.vzorky.count { it.tep != null } >= 2) {
                Text(
                    stringResource(R.string.graf_tepu),
                    fontSize = 13.sp,
                    color = pcBila.copy(alpha = 0.7f),
                    modifier = Modifier.padding(top = 8.dp)
                )
                GrafTepu(u.vzorky, if (poSadach) konceSety else emptyList())
            }
            // Recomputed when the sample count or the set boundaries change.
            val useky = remember(u.vzorky.size, konceSety) {
                PrubehTepu.poSetech(u.vzorky, konceSety, poSadach)
            }
            // Nothing is shown when there is no most demanding segment. Calories take priority
            // over average heart rate, a whole-match segment with no set number is labelled as set
            // 1, and a missing average shows as 0.
            PrubehTepu.nejnarocnejsi(useky)?.let { nejvic ->
                Text(
                    if (nejvic.kalorie != null) {
                        stringResource(
                            R.string.nejvic_energie,
                            nejvic.set ?: 1,
                            nejvic.kalorie
                        )
                    } else {
                        stringResource(
                            R.string.nejvic_tep,
                            nejvic.set ?: 1,
                            nejvic.tepPrumer ?: 0
                        )
                    },
                    fontSize = 15.sp,
                    fontWeight = FontWeight(800),
                    color = pcMicek,
                    modifier = Modifier.padding(top = 6.dp)
                )
            }
            // Když zápas proběhl po sadách, hodnoty se ukáží po každé z nich, jinak za celý zápas.
            for (usek in useky) {
                Column(Modifier.padding(top = 6.dp)) {
                    // A segment with a set number is labelled with it; one without covers the
                    // whole match.
                    val popisek = usek.set?.let { stringResource(R.string.set_cislo, it) }
                        ?: stringResource(R.string.cely_zapas)
                    Text(
                        "$popisek · ${stringResource(R.string.minut, usek.minut.toInt())}",
                        fontSize = 14.sp,
                        fontWeight = FontWeight(700),
                        color = pcBila
                    )
                    // listOfNotNull drops missing values, so a segment with only a maximum heart
                    // rate yields just "max 170", and one with no values yields an empty line.
                    val radek = listOfNotNull(
                        usek.tepPrumer?.let { "${stringResource(R.string.tep_prumer)} $it" },
                        usek.tepMax?.let { "max $it" },
                        usek.kalorie?.let { "$it kcal" },
                        usek.kroky?.let {
                            "${tisice(it)} ${stringResource(R.string.kroky).lowercase()}"
                        }
                    ).joinToString(" · ")
                    Text(
                        radek,
                        fontSize = 13.sp,
                        color = pcBila.copy(alpha = 0.75f)
                    )
                }
            }
            // Personal numbers come only from the first set-statistics entry, matched on team and
            // order; they are null with no slot, no statistics or no match.
            val cisla = moje?.let { (tym, i) ->
                sady.firstOrNull()?.hraci
                    ?.entries
                    ?.firstOrNull { it.key.tym == tym && it.key.poradi == i }
                    ?.value
            }
            if (moje != null) {
                Text(
                    stringResource(R.string.moje_statistiky),
                    fontSize = 13.sp,
                    color = pcBila.copy(alpha = 0.7f),
                    modifier = Modifier.padding(top = 8.dp)
                )
                // Statistics are drawn only when they exist and neco is set; the displayed name
                // falls back to the participant's name when the player index is out of range.
                if (cisla != null && cisla.neco) {
                    CislaHrace(
                        stav.tymy[moje.first].hraci.getOrElse(moje.second) { u.jmeno },
                        moje.first,
                        cisla
                    )
                }
                // A null result counts as zero returns, so this note also appears when no
                // statistics were found.
                if ((cisla?.returnCelkem ?: 0) == 0) {
                    Text(
                        stringResource(R.string.return_bez_stran),
                        fontSize = 12.sp,
                        color = pcBila.copy(alpha = 0.55f)
                    )
                }
            }
        }
    }
    // The closing note follows all cards and appears only when a match state exists and the list
    // is not empty.
    Text(
        stringResource(R.string.hraci_jen_v_telefonu),
        style = MaterialTheme.typography.bodyMedium,
        color = pcBila.copy(alpha = 0.55f),
        fontSize = 12.sp,
        modifier = Modifier.padding(top = 4.dp)
    )
    // Naměřená CSV (denní záznam tepu z hodinek) jdou poslat dál, když nějaká jsou.
    val kontext = LocalContext.current
    if (PoslaniMereni.jeCoPoslat(kontext)) {
        TextButton(onClick = { PoslaniMereni.posli(kontext) }) {
            Text(stringResource(R.string.poslat_mereni), color = pcMicek)
        }
    }
}

/*
 * Helpers for the match screen: text formatting of counts and large numbers, a canvas chart of
 * heart rate over time split into sets, and a label-value row. GrafTepu sorts the samples by time
 * and maps each time and rate to canvas coordinates. It then draws set dividers with their labels,
 * the minimum and maximum rates, and a curve that breaks where a rate is missing.
 */
private fun ucastniciCteniStavu(state: MutableState<Boolean>): Boolean = state.value
private fun ucastniciZapisStavu(state: MutableState<Boolean>, hodnota: Boolean) { state.value = hodnota }

/**
 * The whole must not be zero, or the integer division throws.
 */
private fun zCelku(cast: Int, celek: Int): String {
    // Adding half the whole rounds to the nearest percent: 1 of 3 gives (100 + 1) / 3 = 33, and 2
    // of 3 gives 201 / 3 = 67.
    val procenta: Int = (cast * 100 + celek / 2) / celek
    return "$cast z $celek ($procenta %)"
}

// Thousands are grouped with plain spaces, whatever separator the locale uses.
@android.annotation.SuppressLint("DefaultLocale")
private fun tisice(n: Int): String {
    val fmt: String = String.format("%,d", n)
    // In an English locale, 1234567 formats as "1,234,567" and becomes "1 234 567".
    return fmt.replace(',', ' ').replace('\u00A0', ' ')
}

/** Vodorovná poloha času [cas] v grafu: [casZac] na okraji, [casDo] na pravém konci. */
private fun grafTepuX(okraj: Float, sirka: Float, casZac: Long, casDo: Long, cas: Long): Float =
    okraj + (cas - casZac).toFloat() / (casDo - casZac) * sirka

/** Svislá poloha tepu [tep] v grafu: [minTep] dole na [vyska], [maxTep] nahoře. */
private fun grafTepuY(vyska: Float, minTep: Float, maxTep: Float, tep: Int): Float =
    vyska - (tep - minTep) / (maxTep - minTep) * vyska

@Composable
private fun GrafTepu(vzorky: List<PrubehTepu.Vzorek>, casySetu: List<Long>) {
    val mereni = rememberTextMeasurer()
    val stylPopisku = MaterialTheme.typography.labelSmall
        .copy(color = pcBila.copy(alpha = 0.6f), fontSize = 10.sp)
    // Set times cut the match into one more segment than there are times, so two set times need
    // three labels. Labels are resolved here because stringResource cannot be called inside the
    // draw block.
    val popiskySetu = (1..(casySetu.size + 1)).map { poradi -> stringResource(R.string.set_cislo, poradi) }
    val barvaMicku = pcMicek
    Canvas(Modifier.fillMaxWidth().height(170.dp).padding(top = 4.dp)) {
        val serazene: List<PrubehTepu.Vzorek> = vzorky.sortedBy { it.cas }
        val tepy: List<Int> = serazene.mapNotNull { it.tep }
        // At least two rates are needed for a line and a value range.
        if (tepy.size < 2) return@Canvas
        val casZac: Long = serazene.first().cas
        val casKon: Long = serazene.last().cas
        val casOd: Long = casZac + 1L
        // The end is kept at least one unit after the start, so the time span is never zero, even
        // when all samples share one time.
        val casDo: Long = casKon.coerceAtLeast(casOd)
        // A margin of 5 is added on each side, so rates from 120 to 160 give an axis from 115 to
        // 165.
        val minTep = (tepy.min() - 5).toFloat(); val maxTep = (tepy.max() + 5).toFloat()
        val okraj = 30f; val sirka = size.width - okraj; val vyska = size.height - 16f
        // Only set times strictly inside the span become boundaries. Consecutive boundary pairs
        // are the segments, indexed from 0.
        val casyHranic = listOf(casZac) + casySetu.filter { it >= casOd && it < casDo } + listOf(casDo)
        casyHranic.zipWithNext().forEachIndexed { i, (casA, casB) ->
            val x: Float = grafTepuX(okraj, sirka, casZac, casDo, casA)
            // The first segment starts at the left edge, so it gets no divider.
            if (i > 0)
                drawLine(pcBila.copy(alpha = 0.25f), Offset(x, 0f), Offset(x, vyska), strokeWidth = 2f)
            if (casySetu.isNotEmpty())
                drawText(mereni, popiskySetu.getOrNull(i) ?: "", Offset(x + 6f, vyska + 2f), stylPopisku)
        }
        // The extremes are labelled in the left margin, raised 6 px to line up with their level.
        drawText(mereni, tepy.max().toString(), Offset(0f, grafTepuY(vyska, minTep, maxTep, tepy.max()) - 6f), stylPopisku)
        drawText(mereni, tepy.min().toString(), Offset(0f, grafTepuY(vyska, minTep, maxTep, tepy.min()) - 6f), stylPopisku)
        var predchozi: Offset? = null
        for (vz in serazene) {
            val tep = vz.tep
            // A sample without a heart rate breaks the curve.
            if (tep == null) { predchozi = null; continue }
            val bod = Offset(grafTepuX(okraj, sirka, casZac, casDo, vz.cas), grafTepuY(vyska, minTep, maxTep, tep))
            predchozi?.let { drawLine(barvaMicku, it, bod, strokeWidth = 4f) }
            predchozi = bod
        }
    }
}

@Composable
private fun RadekHodnoty(stitek: String, hodnota: String?) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        Text(stitek, Modifier.weight(1f), color = pcBila.copy(alpha = 0.7f), fontSize = 15.sp)
        // A missing value shows as a dash.
        Text(hodnota ?: "\u2014", color = pcBila, fontSize = 15.sp, fontWeight = FontWeight(700))
    }
}

/*
 * Shows match statistics for the two teams, one set at a time. The match state is collected from
 * ZapasViewModel, and the per-set figures are recomputed only when the number of records changes.
 * When there is more than one entry, a picker chooses which one to show. Rows specific to serving
 * appear only when the match has a referee, and team names are coloured from a static composition
 * local.
 */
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

/*
 * Renders per-player serve and return statistics for one set. PodaniPoHracich filters and orders
 * the set's players, then draws a heading and one CislaHrace block for each. CislaHrace takes its
 * text colour from LocalBarvyTymu and shows only the rows whose totals are nonzero. When no
 * provider is set, LocalBarvyTymu falls back to the pair pcModraSvetla and pcCervena.
 */
/**
 * Individuální statistiky podání a returnů hráčů v sadě.
 */
@Composable
private fun PodaniPoHracich(sada: Statistiky.Sada) {
    // Players with neither serve nor return points are dropped. The rest are ordered by team
    // ordinal, then by poradi, so each team's players stay grouped in order.
    val hraci = sada.hraci.entries
        .filter { (_, c) -> c.podaniCelkem > 0 || c.returnCelkem > 0 }
        .sortedWith(compareBy({ it.key.tym.ordinal }, { it.key.poradi }))
    // Returning before the heading means a set with no qualifying players draws nothing at all.
    if (hraci.isEmpty()) return
    Text(
        stringResource(R.string.st_podani_po_hracich),
        style = MaterialTheme.typography.titleLarge,
        color = pcBila.copy(alpha = 0.85f),
        fontSize = 13.sp,
        modifier = Modifier.padding(top = 18.dp, bottom = 2.dp),
    )
    for ((hrac, c) in hraci) {
        CislaHrace(hrac.jmeno, hrac.tym, c)
    }
}

/**
 * Draws one player's name in the team colour, followed by their percentage rows.
 */
@Composable
private fun CislaHrace(jmeno: String, tym: TymId, c: Statistiky.Cisla) {
    val barvyTymu = LocalBarvyTymu.current
    // Team A uses the first colour, and every other team uses the second.
    val barva = if (tym == TymId.A) barvyTymu.first else barvyTymu.second
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp)
    ) {
        Text(
            jmeno,
            style = MaterialTheme.typography.titleLarge,
            color = barva,
            fontSize = 15.sp,
        )
        // Each row is shown only when its total is above zero, so no row shows a share of zero
        // attempts.
        if (c.gemuPodano > 0)
            UdajHrace(
                stringResource(R.string.st_gemy_uhajeno),
                "${c.gemuUhajeno}/${c.gemuPodano}",
                c.gemuUhajenoProcenta,
                barva,
            )
        if (c.podaniCelkem > 0)
            // Points won on serve add first-serve and second-serve wins, so 12 and 5 out of 25
            // shows as "17/25".
            UdajHrace(
                stringResource(R.string.st_body_na_podani),
                "${c.poPrvnimVyhrane + c.poDruhemVyhrane}/${c.podaniCelkem}",
                c.bodyNaPodaniProcenta,
                barva,
            )
        if (c.returnCelkem > 0)
            UdajHrace(
                stringResource(R.string.body_na_returnu),
                "${c.returnVyhrane}/${c.returnCelkem}",
                c.returnProcenta,
                barva,
            )
        // Ace and double-fault counts are shown only when maRozhodciho is set, and they have no
        // percentage.
        if (c.maRozhodciho) {
            UdajHrace(stringResource(R.string.st_esa), c.esa.toString(), null)
            UdajHrace(stringResource(R.string.st_dvojchyby), c.dvojchyby.toString(), null)
        }
    }
}

/*
 * Composable helpers that lay out rows of match figures. UdajHrace draws a label, a name and an
 * optional percentage, with an optional filled bar beneath. RadekStatistiky and RadekProcent turn
 * each side's counts or percentages into text and pass both the text and the number to Sloupec.
 */
@Composable
private fun UdajHrace(popis: String, jmeno: String, procento: Int?, barva: Color? = null) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(modifier = Modifier.fillMaxWidth().padding(top = 3.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The label takes the remaining width through weight, which pushes the name and
            // percentage to the right end of the row.
            Text(text = popis, color = pcBila.copy(alpha = 0.70f), fontSize = 13.sp, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
            Text(text = jmeno, color = pcBila, fontSize = 13.sp, style = MaterialTheme.typography.bodyMedium)
            if (procento != null) Text(text = "  $procento %", color = pcMicek, fontSize = 13.sp, style = MaterialTheme.typography.bodyMedium)
        }
        // Percentage bar, shown only when a colour and a value are given
        if (barva != null && procento != null)
            Box(modifier = Modifier.fillMaxWidth().padding(top = 4.dp).height(6.dp).background(pcBila.copy(alpha = 0.12f), CircleShape), contentAlignment = Alignment.TopStart) {
                // The inner fill is a fraction of the track width, and the value is clamped first:
                // 45 gives 0.45 of the width, 140 gives the full width and -5 gives none.
                Box(modifier = Modifier.fillMaxWidth(procento.coerceIn(0, 100) / 100f).height(6.dp).background(barva, CircleShape))
            }
    }
}


/**
 * The texts default to the plain counts. Callers can override the displayed text while the numbers
 * still go to Sloupec unchanged.
 */
@Composable
private fun RadekStatistiky(popis: String, modrych: Int, cervenych: Int, modryText: String = modrych.toString(), cervenyText: String = cervenych.toString()) = Sloupec(popis, modryText, cervenyText, modrych, cervenych)

@Composable
private fun RadekProcent(popis: String, modryProcent: Int?, modryVyhrane: Int, modryCelkem: Int, cervenyProcent: Int?, cervenyVyhrane: Int, cervenyCelkem: Int) {
    // When neither side has any attempts, the whole row is left out.
    if (modryCelkem == 0 && cervenyCelkem == 0) return
    // A side with a null percentage shows a dash and passes 0 as its number. For example, 60, 3
    // and 5 render as "60 % (3/5)".
    Sloupec(popis,
        if (modryProcent == null) "–" else "$modryProcent % ($modryVyhrane/$modryCelkem)",
        cervenyProcent?.let { "$it % ($cervenyVyhrane/$cervenyCelkem)" } ?: "–",
        modryProcent ?: 0, cervenyProcent ?: 0)
}

/*
 * Renders one labelled statistic: texts on top and a proportional two-colour bar beneath. The team
 * colours come from a composition local that falls back to pcModraSvetla and pcCervena unless a
 * provider overrides it. Sloupec takes raw integer scores and turns them into row weights itself,
 * so callers pass counts, not fractions. popisStran is a plain function and needs no composition.
 */
// A composable score column: a row with three texts, then a split bar whose two halves
// follow the given scores, plus a helper that maps a side-switching rule to its string resource.

@Composable
private fun Sloupec(centerText: String, leftText: String, rightText: String, leftScore: Int, rightScore: Int){
    // Clamping to 1 avoids dividing by zero when both scores are 0. Both halves then get weight
    // 0.0001 and the bar splits evenly. For example, 3 and 1 give a total of 4 and weights of
    // about 0.75 and 0.25.
    val total = (leftScore + rightScore).coerceAtLeast(1)
    // The first colour of the pair paints the left half and the second paints the right.
    val (leftColor, rightColor) = LocalBarvyTymu.current
    Column(modifier = Modifier
        .fillMaxWidth()
        .padding(top = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        Row (
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ){
            Text(
                text = leftText,
                color = pcBila,
                style = MaterialTheme.typography.titleLarge,
                fontSize = 14.sp
            )

            // Weight 1 gives the centre label all the space between the side texts, so a long
            // label wraps here instead of pushing them out.
            Text(
                modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                text = centerText,
                color = pcBila.copy(alpha = 0.7f),
                style = MaterialTheme.typography.bodyMedium,
                fontSize = 13.sp,
                textAlign = TextAlign.Center
            )
            Text(
                text = rightText,
                color = pcBila,
                style = MaterialTheme.typography.titleLarge,
                fontSize = 14.sp
            )
        }

        // The faint pill background shows as a track behind the two halves. Each half is rounded
        // on its own.
        Row (
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp).background(pcBila.copy(alpha = 0.08f), CircleShape),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ){
            // The small offset keeps the weight positive when a score is zero
            Box(
                modifier = Modifier.weight(leftScore.coerceAtLeast(0).toFloat() /total + 0.0001f).background(leftColor, CircleShape).padding(vertical = 3.dp)
            )
            Box(
                modifier = Modifier.weight(rightScore.coerceAtLeast(0).toFloat() /total + 0.0001f).background(rightColor, CircleShape).padding(vertical = 3.dp)
            )
        }
    }
}

/**
 * The when is an expression with no else, so every ProhazovaniStran case must be listed. A new
 * case stops compilation until it is mapped here.
 */
private fun popisStran(p: ProhazovaniStran): Int = when(p){
    ProhazovaniStran.NIKDY -> R.string.strany_nikdy
    ProhazovaniStran.PO_LICHYCH_GEMECH -> R.string.strany_liche
    ProhazovaniStran.PO_SETU -> R.string.strany_set
}

/*
 * Shows a rounded dark panel asking who serves, with one row of round player buttons per eligible
 * team, each tinted with that team's base colour. Tapping a button passes the team id and the
 * player's zero-based index to the callback; the composable keeps no state and only reads the
 * match state it is given.
 */
@Composable
private fun VolbaPodavajiciho(
    zapasu: StavZapasu,
    podani: VolbaPodani,
    modifier: Modifier,
    akce: (TymId, Int) -> Unit,
) {
    // ZTymu limits the choice to its one team, while Kdokoli lists both teams, A before B, so the
    // rows appear in that order.
    val tymy = when (podani) {
        is VolbaPodani.ZTymu -> listOf(podani.tym)
        VolbaPodani.Kdokoli -> listOf(TymId.A, TymId.B)
    }
    // Padding before the background leaves a 24 dp margin outside the panel, and the padding after
    // it insets the content inside.
    Column(
        modifier
            .padding(horizontal = 24.dp)
            .background(pcCerna.copy(alpha = 0.94f), RoundedCornerShape(24.dp))
            .padding(horizontal = 18.dp, vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(text = stringResource(R.string.kdo_podava_otazka), color = pcBila, fontSize = 16.sp, style = MaterialTheme.typography.titleLarge)
        for (id in tymy) {
            val tym = zapasu.tymy[id]
            val zaklad = barvaTymu(tym.barva).zaklad
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // idx is passed to akce unchanged and only the fallback label adds one, so a blank
                // second name shows as player 2 but reports index 1.
                tym.hraci.forEachIndexed { idx, jmeno ->
                    Text(
                        text = jmeno.ifBlank { stringResource(R.string.hrac_cislo, idx + 1) },
                        modifier = Modifier
                            .background(zaklad, CircleShape)
                            .clickable { akce(id, idx) }
                            .padding(horizontal = 18.dp, vertical = 12.dp),
                        color = pcBila,
                        fontSize = 17.sp,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }
    }
}
