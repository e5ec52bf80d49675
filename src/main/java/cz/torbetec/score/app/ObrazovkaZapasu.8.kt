/*
 * Renders one game of a match breakdown as a rounded row: a stripe in the serving team's color,
 * the game number, who served and for how long, the points with their marks, and the game score or
 * an in-progress label. The row reads the match from the view model's state flow only to pick the
 * stripe color. Everything else comes from the given game and minute count.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.core.Rozpis
import cz.torbetec.score.core.TymId
import java.util.Locale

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
