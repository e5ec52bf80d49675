/*
 * Shared Compose building blocks for the score screens: a ball emblem drawn on a Canvas, two
 * heading styles, a segmented selector, a team result row and the app logo. All of them take their
 * colours from the palette values (pcBila, pcMicek, pcModra, pcCerna) and their fonts from the
 * Archivo families, so changing those values restyles every piece at once. Each function is
 * stateless. Prepinac only reports taps through its callback, and the caller must pass the new
 * choice back as vybrana for the highlight to move.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.core.Barva

/**
 * Míček s vlnkou uvnitř obrysového kruhu.
 * Bez [barvaVnitrek] jen obrys a míček; s ní navíc vyplněný kruh pod míčkem.
 */
@Composable
fun MicekSVlnkou(
    modifier: Modifier,
    barvaKruhu: Color = pcBila.copy(alpha = 0.45f),
    barvaVnitrek: Color? = null,
) {
    Canvas(modifier) {
        // All geometry is laid out on a 64-unit grid scaled by m, so the drawing fits the smaller
        // side of the canvas. For example, a 128×96 px canvas gives m = 1.5 and an outline radius
        // of 34.5 px.
        val m = size.minDimension / 64f
        val stred = center
        // A 4-unit stroke centred on radius 23 covers radii 21 to 25. This leaves a gap around the
        // 14-unit ball, or around the 17-unit fill when barvaVnitrek is given.
        drawCircle(barvaKruhu, radius = 23f * m, center = stred, style = Stroke(width = 4f * m))
        // The fill is drawn before the ball, so the ball covers its middle and only a 3-unit ring
        // of the fill stays visible.
        barvaVnitrek?.let { drawCircle(it, radius = 17f * m, center = stred) }
        drawCircle(znackaMicek, radius = 14f * m, center = stred)

        // The clip shape is exactly the ball. The seam curves below start 14.7 units from the
        // centre, outside the ball, so the clip trims them at the ball's rim.
        val vyrez = Path().apply {
            addOval(
                Rect(
                    center = stred,
                    radius = 14f * m,
                ),
            )
        }
        clipPath(vyrez, clipOp = ClipOp.Intersect) {
            // The factors -1 and 1 mirror the same curve onto the left and right halves, giving
            // two opposing seams.
            for (strana in listOf(-1f, 1f)) {
                val cesta = Path().apply {
                    // Each seam runs from above the ball to below it and bends toward the centre
                    // around a control point 1.4 units from it. Its apex therefore lies 0.25·14.7
                    // + 0.5·1.4 + 0.25·14.7 ≈ 8 units from the centre.
                    moveTo(stred.x + strana * 14.7f * m, stred.y - 7.7f * m)
                    quadraticTo(
                        stred.x + strana * 1.4f * m, stred.y,
                        stred.x + strana * 14.7f * m, stred.y + 7.7f * m,
                    )
                }
                drawPath(
                    cesta,
                    pcModra.copy(alpha = 0.55f),
                    style = Stroke(width = 2.6f * m, cap = StrokeCap.Round),
                )
            }
        }
    }
}

/** Nadpis obrazovky písmem Archivo. */
@Composable
fun NadpisObrazovky(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier,
        color = pcBila,
        fontSize = 28.sp,
        fontWeight = FontWeight.Black,
        fontFamily = archivoNadpis,
        style = MaterialTheme.typography.headlineMedium,
    )
}

/** Malý popisek nad sekcí, velkými písmeny a s prostrkáním. */
@Composable
fun MalyNadpis(text: String, modifier: Modifier = Modifier, barvaTextu: Color = pcBila.copy(alpha = 0.55f)) {
    // Uppercasing uses the first locale of the current configuration, so language-specific case
    // rules apply.
    Text(
        text = text.uppercase(LocalConfiguration.current.locales[0]),
        modifier = modifier.padding(top = 4.dp),
        color = barvaTextu,
        fontSize = 12.sp,
        letterSpacing = 1.7.sp,
        style = MaterialTheme.typography.labelLarge,
    )
}

/** Segmentový přepínač; vybraná volba je zvýrazněná barvou míčku. */
@Composable
fun <T> Prepinac(volby: List<Pair<T, String>>, vybrana: T, zvol: (T) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(pcBila.copy(alpha = 0.06f), RoundedCornerShape(14.dp))
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The highlight compares each option's value with vybrana using ==. If several options
        // share that value, all of them are highlighted; if none match, no option is highlighted.
        volby.forEach { (hodnota, popisek) ->
            val aktivni = hodnota == vybrana
            // weight(1f) gives every option an equal share of the row regardless of label length,
            // and longer labels wrap to at most two lines.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (aktivni) pcMicek else Color.Transparent)
                    .clickable { zvol(hodnota) }
                    .padding(horizontal = 4.dp, vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = popisek,
                    color = if (aktivni) pcCerna else pcBila.copy(alpha = 0.8f),
                    fontSize = 15.sp,
                    style = MaterialTheme.typography.labelLarge,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                )
            }
        }
    }
}

/** Řádek týmu se jmény a čísly; vítězná čísla jsou zvýrazněná barvou míčku. */
@Composable
fun RadekVysledku(
    barva: Barva,
    jmena: String,
    cisla: List<String>,
    vitezove: List<Boolean> = emptyList(),
    velikostCisel: TextUnit = 26.sp,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(6.dp, 26.dp)
                .background(barvaTymu(barva).zvyraznena, RoundedCornerShape(3.dp)),
        )
        // weight(1f) lets the names take whatever width the number columns leave, and overflow is
        // cut with an ellipsis so the row stays one line high.
        Text(
            text = jmena,
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            color = pcBila,
            fontSize = 17.sp,
            style = MaterialTheme.typography.titleMedium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // Each entry of cisla gets one column, and vitezove is matched to it by index. A missing
        // entry counts as not winning, so the default empty list highlights nothing.
        cisla.forEachIndexed { i, cislo ->
            val jeVitez = vitezove.getOrElse(i) { false }
            Text(
                text = cislo,
                modifier = Modifier
                    .widthIn(min = 30.dp)
                    .padding(start = 8.dp),
                color = if (jeVitez) pcMicek else pcBila,
                fontSize = velikostCisel,
                fontWeight = FontWeight.ExtraBold,
                fontFamily = archivoCisla,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/** Logo aplikace: ikona na modrém čtverci a název. */
@Composable
fun LogoSkoretap(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(28.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(pcModra),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painter = painterResource(R.drawable.ic_tuk),
                contentDescription = null,
                modifier = Modifier.requiredSize(42.dp),
            )
        }
        Text(
            text = "SKORETAP",
            color = pcMicek,
            fontSize = 14.sp,
            letterSpacing = 0.9.sp,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
