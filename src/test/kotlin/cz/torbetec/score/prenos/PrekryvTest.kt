/*
 * Renders the score overlay with native graphics and samples pixels. Each team's colour must
 * appear at the start of its row, the area outside the panel stays transparent, and with no
 * scoreboard the sampled row is empty. The Tabule comes from Tabule.cti, so an unreadable line
 * reaches kresli as null.
 */
package cz.torbetec.score.prenos

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrekryvTest {

    @Test
    fun rámSeSkoremMaObaTymyVJejichBarvach() {
        val tabule = Tabule.cti("Jan / Petr|FF1A5490|30|Eva / Ola|FFE30613|15||2|1|0|0")
        val obraz = Prekryv.kresli(RuntimeEnvironment.getApplication(), tabule, jmena = true)
        assertEquals(Prekryv.SIRKA, obraz.width)
        // Proužek v barvě týmu na začátku každého řádku.
        assertEquals(0xFF1A5490.toInt(), obraz.getPixel(51, 80))
        assertEquals(0xFFE30613.toInt(), obraz.getPixel(51, 138))
        // Mimo panel zůstává rám průhledný.
        assertEquals(Color.TRANSPARENT, obraz.getPixel(Prekryv.SIRKA - 5, Prekryv.VYSKA - 5))

        val prazdny = Prekryv.kresli(RuntimeEnvironment.getApplication(), null, jmena = true)
        // Every 40th pixel of the row is sampled, not the whole row.
        assertTrue((0 until prazdny.width step 40).all { prazdny.getPixel(it, 80) == Color.TRANSPARENT })
    }
}
