/*
 * Checks two text parsers. Kamera.cisti normalises a camera code and Kamera.ukaz formats it for
 * display. Tabule.cti reads a pipe-separated scoreboard line, and Tabule.bezJmen blanks its name
 * fields.
 */
package cz.torbetec.score.prenos

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class KameraTabuleTest {

    @Test
    fun kodKamery() {
        // Input is upper-cased, and dashes and spaces are dropped before the eight-character
        // check.
        assertEquals("AB2CD3EF", Kamera.cisti("ab2c-d3ef"))
        assertEquals("HJKMNPZ9", Kamera.cisti(" hjkm npz9 "))
        // Zaměnitelné znaky I, L, O, 0, 1 a jiná délka než osm neprojdou.
        for (vadny in listOf("ABCDEFGI", "ABCDEFGL", "ABCDEFGO", "ABCDEFG0", "ABCDEFG1", "ABCD234", "ABCD23456", "")) {
            assertNull(vadny, Kamera.cisti(vadny))
        }
        // An eight-character code is split 4-4 with a dash; a shorter one is shown unchanged.
        assertEquals("ABCD-2345", Kamera.ukaz("ABCD2345"))
        assertEquals("ABC", Kamera.ukaz("ABC"))
    }

    @Test
    fun textTabule() {
        val pole = MutableList(24) { "" }.apply {
            // Field 1 is eight-digit ARGB. Field 4 has six digits and parses to 0xFF0000 with no
            // alpha added. The empty field 6 makes A the server, seen as true in the expected
            // Tabule.
            this[0] = "Modří"; this[1] = "FF2196F3"; this[2] = "40"; this[3] = "Červení"; this[4] = "ff0000"; this[5] = "AD"
            this[7] = "3"; this[8] = "2"; this[9] = "1"; this[10] = "0"
            // The double space in field 15 still yields exactly two names.
            this[15] = "Adam  Alena"; this[16] = "Bara"; this[23] = "1"
        }
        val text = pole.joinToString("|")
        assertEquals(
            Tabule("Modří", 0xFF2196F3.toInt(), "40", "Červení", 0xFF0000, "AD", true, 3, 2, 1, 0, listOf("Adam", "Alena"), listOf("Bara"), 1),
            Tabule.cti(text),
        )
        // Pole 6 neprázdné = podává B; bez polí 15, 16 a 23 hráči chybí.
        val kratky = pole.take(11).toMutableList().apply { this[6] = "1" }.joinToString("|")
        assertEquals(Tabule("Modří", 0xFF2196F3.toInt(), "40", "Červení", 0xFF0000, "AD", false, 3, 2, 1, 0), Tabule.cti(kratky))
        assertNull(Tabule.cti(null))
        // Ten fields are too few, while eleven are enough, as kratky shows.
        assertNull(Tabule.cti(pole.take(10).joinToString("|")))
        // A bad colour, an empty colour or a non-integer in fields 7 to 10 makes the whole line
        // unreadable.
        for ((i, spatne) in listOf(1 to "modra", 4 to "", 7 to "x", 8 to "", 9 to "1.5", 10 to "-")) {
            assertNull("pole $i", Tabule.cti(pole.toMutableList().apply { this[i] = spatne }.joinToString("|")))
        }
        val bez = Tabule.bezJmen(text).split('|')
        // Only fields 0, 3, 15 and 16 are blanked; every other field passes through unchanged.
        assertEquals(listOf("", "", "", ""), listOf(bez[0], bez[3], bez[15], bez[16]))
        assertEquals(pole.filterIndexed { i, _ -> i !in setOf(0, 3, 15, 16) }, bez.filterIndexed { i, _ -> i !in setOf(0, 3, 15, 16) })
    }
}
