/*
 * Holds one stored RowScope composable lambda that shows the R.string.nova_verze_stahnout text in
 * bold pcMicek.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import cz.torbetec.score.R

@Suppress("TestFunctionName")
internal object ComposableSingletonsNovaVerze {
    /**
     * Because the lambda lives in an object field, every caller reuses the same instance.
     */
    val stahnoutObsah: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.nova_verze_stahnout),
            color = pcMicek,
            fontWeight = FontWeight.Bold
        )
    }
}
