/*
 * Holds one stored RowScope composable lambda that renders the R.string.zpet label for a row-based
 * control.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R

@Suppress("TestFunctionName")
internal object ComposableSingletonsObrazovkaCastychOtazek {
    /**
     * Starts from the theme's labelLarge style but overrides its size to 18.sp. The 8.dp vertical
     * padding makes the row taller than the text alone.
     */
    val zpetObsah: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.zpet),
            style = MaterialTheme.typography.labelLarge,
            fontSize = 18.sp,
            modifier = Modifier.padding(vertical = 8.dp)
        )
    }
}
