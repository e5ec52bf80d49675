/*
 * Wraps a theme preview as a composable that is called like a function, with its size fixed.
 */
package cz.torbetec.score.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/** Ukázka motivu o velikosti 22 dp. */
private class UkazkaMotivuPolozka(
    val motiv: MotivAplikace,
) : @Composable () -> Unit {
    /**
     * Drawing is left to UkazkaMotivu, always at 22 dp.
     */
    @Composable
    override fun invoke(): Unit = UkazkaMotivu(motiv, 22.dp)
}
