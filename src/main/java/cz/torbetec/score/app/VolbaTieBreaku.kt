/*
 * Shows a dark rounded panel at 6:6 with two pill buttons that send the choice to the caller as a
 * Boolean; it keeps no state, so the caller decides what follows and when to hide the panel.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R

// Volba při stavu 6:6: tie-break (true), nebo hrát dál o dva gemy (false).
@Composable
internal fun VolbaTieBreaku(modifier: Modifier, onVolba: (Boolean) -> Unit) {
    // Modifier order matters: the first padding insets the panel from the screen edges before the
    // background is drawn, and the second pads the content inside it.
    Column(modifier = modifier.padding(horizontal = 24.dp)
        .background(pcCerna.copy(alpha = 0.94f), RoundedCornerShape(24.dp))
        .padding(horizontal = 18.dp, vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The explicit fontSize overrides the size from titleLarge; the rest of that style still
        // applies.
        Text(text = stringResource(R.string.sest_sest_otazka), color = pcBila, fontSize = 16.sp, style = MaterialTheme.typography.titleLarge)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Padding comes after clickable, so the whole pill, padding included, responds to
            // taps.
            Text(text = stringResource(R.string.tie_break),
                modifier = Modifier.background(pcMicek, CircleShape).clickable(onClick = { onVolba(true) }).padding(horizontal = 18.dp, vertical = 12.dp),
                color = pcCerna, fontSize = 17.sp, style = MaterialTheme.typography.labelLarge)
            // This button matches the first except for its translucent fill and the false value it
            // sends.
            Text(text = stringResource(R.string.o_dva_gemy),
                modifier = Modifier.background(pcBila.copy(alpha = 0.18f), CircleShape).clickable(onClick = { onVolba(false) }).padding(horizontal = 18.dp, vertical = 12.dp),
                color = pcBila, fontSize = 17.sp, style = MaterialTheme.typography.labelLarge)
        }
    }
}
