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

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.coerceIn
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import androidx.compose.ui.unit.sp
import cz.torbetec.score.core.Faze
import kotlinx.coroutines.delay

/** Barvy týmů (první a druhý tým). */
private val LocalBarvyTymu = staticCompositionLocalOf { pcModraSvetla to pcCervena }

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
        val nastaveniSit by model.nastaveni.collectAsState()
        val nastaveni = nastaveniSit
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
                    s = s, tym = vlevo,
                    jeZvyrazneny = zvyraznit == vlevo,
                    velikost = cisloGemu,
                    modifier = Modifier.weight(1f),
                    odsazeniZGemu = PaddingKeStredu(end = sirkaOvladaciPulky),
                    napravaText = Sit.VPRAVO,
                    onBod = { model.bod(vlevo) },
                )
                val druhy = vlevo.druhy
                PulkaTymu(
                    s = s, tym = druhy,
                    jeZvyrazneny = zvyraznit == druhy,
                    velikost = cisloGemu,
                    modifier = Modifier.weight(1f),
                    odsazeniZGemu = PaddingKeStredu(start = sirkaOvladaciPulky),
                    napravaText = Sit.VLEVO,
                    onBod = { model.bod(druhy) },
                )
            }
        } else {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The top half in portrait is padded 86 dp from the top and the strip width from
                // the centre; its controls are offset by 76 dp.
                PulkaTymu(
                    s = s, tym = vlevo,
                    jeZvyrazneny = zvyraznit == vlevo,
                    velikost = cisloGemu,
                    modifier = Modifier.weight(1f),
                    odsazeniZGemu = PaddingKeStredu(top = 86.dp, bottom = sirkaOvladaciPulky),
                    napravaText = Sit.DOLE,
                    odsazeniOvladace = 76.dp,
                    onBod = { model.bod(vlevo) },
                )
                val druhy = vlevo.druhy
                // The bottom half in portrait rotates its text. Its bottom padding and text offset
                // grow by 60 dp when the referee panel occupies the bottom.
                PulkaTymu(
                    s = s, tym = druhy,
                    jeZvyrazneny = zvyraznit == druhy,
                    velikost = cisloGemu,
                    modifier = Modifier.weight(1f),
                    odsazeniZGemu = PaddingKeStredu(
                        top = sirkaOvladaciPulky,
                        bottom = if (rozhodci) 164.dp else 104.dp,
                    ),
                    napravaText = Sit.NAHORE,
                    otocitText = true,
                    odsazeniTextu = if (rozhodci) 132.dp else 72.dp,
                    onBod = { model.bod(druhy) },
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
            povolen = zapas?.minule?.isNotEmpty() == true,
            onClick = {
                ovladaceSviti = true
                model.zpet()
            },
        )

        // onProbudit lets this control relight the dimmed overlay on touch.
        CteniSkore(
            model,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .alpha(silaOvladace),
            onProbudit = { ovladaceSviti = true },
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

        // The end panel shows smerSkoku out of 5, or 0 when it is null. It also offers undoSkoku
        // and opens the history.
        if (s.faze == Faze.KONEC) {
            Box(modifier = Modifier.align(centrum)) {
                SmerPodleJazyka {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            "O SKOK",
                            color = pcZlata,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Black,
                            letterSpacing = 1.sp,
                        )
                        Text(
                            text = "${s.smerSkoku ?: 0} / 5",
                            color = pcZlata,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Black,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        IconButton(
                            onClick = { model.undoSkoku() },
                            modifier = Modifier
                                .size(30.dp)
                                .background(pcKarta, CircleShape),
                        ) {
                            Icon(Icons.AutoMirrored.Filled.Undo, "Zpět skok", tint = pcHneda, modifier = Modifier.size(18.dp))
                        }
                        // Setting otevrenaHistorie shows Historie at the end of the Box. Its close
                        // callback clears the flag.
                        IconButton(
                            onClick = { otevrenaHistorie = true },
                            modifier = Modifier
                                .size(48.dp)
                                .background(pcKarta, CircleShape),
                        ) {
                            Icon(Icons.Filled.BarChart, "Statistiky", tint = pcBilyHigh, modifier = Modifier.size(24.dp))
                        }
                    }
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

        // Historie setů (na vyžádání)
        if (otevrenaHistorie) Historie(model, { otevrenaHistorie = false })
    }
}
