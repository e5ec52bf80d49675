/*
 * Renders one language option as its zkratka and nazev separated by two spaces, bold and in
 * pcMicek when it equals the selected language.
 */
package cz.torbetec.score.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
private fun VolbaJazykaPolozka(j: JazykAplikace, vybrany: JazykAplikace) {
    Text(
        "${j.zkratka}  ${j.nazev}",
        color = if (j == vybrany) pcMicek else pcBila,
        fontSize = 15.sp,
        fontWeight = if (j == vybrany) FontWeight(800) else FontWeight(500)
    )
}
