/*
 * Holds a single stored composable lambda, run inside an AnimatedVisibility content block, that
 * draws a pill-shaped badge showing the formatted R.string.verze text in pcCerna on a pcMicek
 * background.
 */
package cz.torbetec.score.app

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R

@Suppress("TestFunctionName")
internal object ComposableSingletonsAplikace {
    /**
     * The two literal arguments fill R.string.verze's placeholders in order. The modifier order
     * matters: 10.dp of outer padding first, then the pcMicek CircleShape fill, then 12×5.dp of
     * inner padding, which gives a margin around the badge and spacing inside it.
     */
    val verzeStitek: @Composable AnimatedVisibilityScope.() -> Unit = {
        Text(
            text = stringResource(
                R.string.verze,
                "0.99.10",
                "19. 11. 2026"
            ),
            color = pcCerna,
            style = MaterialTheme.typography.labelLarge,
            fontSize = 13.sp,
            modifier = Modifier.padding(10.dp).background(
                color = pcMicek,
                shape = CircleShape,
            ).padding(horizontal = 12.dp, vertical = 5.dp)
        )
    }
}
