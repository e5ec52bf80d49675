/*
 * Shows a banner on the home screen when KontrolaVerze finds a newer published build. The check
 * runs once per composition in a coroutine; until it answers, and whenever it answers null, the
 * banner takes no space. Its button opens the download page in the browser.
 */
package cz.torbetec.score.app

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Upozornění na novější verzi aplikace s odkazem ke stažení; bez novější verze se neukáže. */
@Composable
fun NovaVerze() {
    val kontext = LocalContext.current
    // Název novější verze, nebo null (žádná, ještě nezjištěno, nebo se nepodařilo zjistit).
    var verze by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) { verze = KontrolaVerze.zjisti(kontext) }
    val nova = verze ?: return
    Row(
        Modifier
            .fillMaxWidth()
            .background(pcBila.copy(alpha = 0.06f), RoundedCornerShape(18.dp))
            .padding(start = 16.dp, end = 4.dp, top = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            nova,
            Modifier.weight(1f),
            color = pcBila,
            fontSize = 15.sp,
            style = MaterialTheme.typography.bodyLarge,
        )
        // Bez prohlížeče startActivity vyhodí výjimku; runCatching ji spolkne, klepnutí pak nic neudělá.
        TextButton(
            onClick = {
                runCatching {
                    kontext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(KontrolaVerze.STRANKA)))
                }
            },
            content = ComposableSingletonsNovaVerze.stahnoutObsah,
        )
    }
}
