/*
 * Holds one stored RowScope composable lambda that shows the R.string.otevrit_vsechny_na_webu text
 * in pcMicek.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cz.torbetec.score.R

@Suppress("TestFunctionName", "ktlint:standard:function-naming")
internal object ComposableSingletonsObrazovkaMojeZapasy {
    /**
     * No style, size or padding is set, so the text keeps the default Text styling.
     */
    val otevritVsechnyObsah: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.otevrit_vsechny_na_webu),
            color = pcMicek,
        )
    }
}
