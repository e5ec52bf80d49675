package cz.torbetec.score.app

import cz.torbetec.score.command.Jazyk

// Jeden z jazyků, na který lze aplikaci přepnout: kód a název v daném jazyce.
data class JazykAplikace(val kod: String, val nazev: String) {
    /**
     * Zkratka jazyka; pro češtinu a ukrajinštinu se místo kódu jazyka
     * použije kód země.
     */
    val zkratka: String
        get() = when (kod) {
            "cs" -> "CZ"
            "uk" -> "UA"
            else -> kod.uppercase()
        }

    /** Hlas [Jazyk] se stejným kódem, nebo null, pokud žádný není. */
    val hlas: Jazyk?
        get() = Jazyk.entries.firstOrNull { it.kod == kod }

    /** Hlas tohoto jazyka, jinak angličtina. */
    val hlasNeboAnglicky: Jazyk
        get() = hlas ?: Jazyk.EN
}
