/*
 * Normalises and formats camera codes: cisti turns free user input into a canonical code or null,
 * and ukaz splits an eight-character code for display.
 */
package cz.torbetec.score.prenos

/**
 * Kód kamery: osm znaků z velkých písmen a číslic bez snadno zaměnitelných I, L, O, 0 a 1.
 */
object Kamera {

    private val TVAR = Regex("^[A-HJKMNP-Z2-9]{8}$")

    /**
     * Kód velkými písmeny bez oddělovačů, nebo null, pokud nemá platný tvar.
     */
    fun cisti(vstup: String): String? {
        // Example: "ab2c-d3ef" becomes "AB2CD3EF", which then matches TVAR.
        val kod = vstup.uppercase().filter { it.isLetterOrDigit() }
        return kod.takeIf { it.matches(TVAR) }
    }

    /** Kód k zobrazení — dvakrát čtyři znaky oddělené pomlčkou. */
    fun ukaz(kod: String): String =
        if (kod.length == 8) "${kod.take(4)}-${kod.drop(4)}" else kod
}
