/*
 * Renders one team's half of a match scoreboard as a coloured, tappable panel. The panel shows the
 * players' names, a serve marker and the team's current points, with court lines drawn underneath.
 * PulkaTymu reads the team and serve state from StavZapasu and gets colours from barvaTymu. It
 * passes the panel's size to caryKurtu through drawBehind, and caryKurtu picks the line layout
 * from the Sit value. A tap anywhere only calls onClick, so any change to the match is up to the
 * caller.
 */
package cz.torbetec.score.app

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.core.StavZapasu
import cz.torbetec.score.core.TymId

/**
 * Fills its given space with one team's panel. When nahore is true, the name row sits at the
 * bottom with bottom padding nahoreOffsetX; otherwise it sits at the top with top padding
 * nahoreOffsetY. The score is centred, and pad offsets it.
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
    nahoreOffsetY: Dp = 14.dp,
    nahoreOffsetX: Dp = 72.dp,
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
                    top = if (nahore) 0.dp else nahoreOffsetY,
                    end = 60.dp,
                    bottom = if (nahore) nahoreOffsetX else 0.dp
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
        val zobrazitDen: String? =
            body.dropWhile { !it.isDigit() }.takeIf { body.startsWith("AD") }
        // For "AD2", zobrazitDen is "2" and cisloNaserve is "AD". Text not starting with "AD"
        // gives null, drops nothing and stays full size. A bare "AD" gives an empty zobrazitDen,
        // which still shrinks "AD" to 0.78.
        val cisloNaserve = body.dropLast(zobrazitDen?.length ?: 0)

        // With velikostPisma 100, an advantage renders "AD" at 78 sp and its digits at 36 sp,
        // while a plain score renders at 100 sp.
        val label = buildAnnotatedString {
            withStyle(
                SpanStyle(
                    fontSize = (if (zobrazitDen != null) velikostPisma * 0.78f else velikostPisma).sp
                )
            ) {
                append(cisloNaserve)
            }
            if (zobrazitDen != null) {
                withStyle(
                    SpanStyle(
                        fontSize = (velikostPisma * 0.36f).sp
                    )
                ) {
                    append(zobrazitDen)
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
