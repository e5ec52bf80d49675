/*
 * Wraps a theme name as a composable that is called like a function, so it can be passed wherever
 * a content lambda is expected.
 */
package cz.torbetec.score.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Název motivu; vybraný motiv je zvýrazněn barvou a tloušťkou písma. */
private class NazevMotivuPolozka(
    val motiv: MotivAplikace,
    val vybrany: Boolean,
) : @Composable () -> Unit {
    /**
     * Selection switches both weight (800 vs 500) and colour (pcMicek vs pcBila), while the 15 sp
     * size never changes.
     */
    @Composable
    override fun invoke(): Unit = Text(
        nazevMotivu(motiv),
        fontSize = 15.sp,
        fontWeight = if (vybrany) FontWeight(800) else FontWeight(500),
        color = if (vybrany) pcMicek else pcBila,
    )
}
