/*
 * Holds three stored composable lambdas. The first is a row pairing a MicekSVlnkou graphic with a
 * heavy R.string.novy_zapas_tlacitko label. The second builds a Dlazdice inside KameraKZapasu,
 * passing through the opener it supplies and the caller's modifier. The third is a row with the
 * R.string.zpet text in pcMicek.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.prenos.KameraKZapasu

@Suppress("TestFunctionName")
internal object ComposableSingletonsObrazovkaDomu {
    /**
     * MicekSVlnkou gets a 28.dp size, pcCerna at 35% alpha, and plain pcCerna. The label's 10.dp
     * start padding separates it from the graphic. It takes labelLarge but overrides it to 21.sp,
     * FontWeight.Black and archivoNadpis.
     */
    val novyZapasObsah: @Composable RowScope.() -> Unit = {
        MicekSVlnkou(
            Modifier.size(28.dp),
            pcCerna.copy(alpha = 0.35f),
            pcCerna,
        )
        Text(
            text = stringResource(R.string.novy_zapas_tlacitko),
            style = MaterialTheme.typography.labelLarge,
            fontSize = 21.sp,
            fontWeight = FontWeight.Black,
            fontFamily = archivoNadpis,
            modifier = Modifier.padding(start = 10.dp),
        )
    }

    // Home tile that opens the camera for recording a match
    val kameraDlazdice: @Composable (Modifier) -> Unit = { dlazdiceModifier: Modifier ->
        KameraKZapasu { otevriKameru ->
            Dlazdice(
                stringResource(R.string.kamera_k_zapasu),
                stringResource(R.string.dl_kamera),
                otevriKameru,
                dlazdiceModifier,
            )
        }
    }
    /**
     * Unlike the first label, this one keeps the default Text style and only sets the color.
     */
    val zpetObsah: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.zpet), color = pcMicek)
    }
}
