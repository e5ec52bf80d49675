/*
 * Holds one match's scoring rules as an immutable data class whose defaults give a classic
 * best-of-two-sets match, with derived flags combining format, set counting and time limit.
 */
package cz.torbetec.score.core

data class Pravidla(
    val shoda: Shoda = Shoda.STAR_POINT,
    val viteznychSetu: Int = 2,
    val superTieBreakMistoRozhodujiciho: Boolean = false,
    val tieBreakDo: Int = 7,
    val superTieBreakDo: Int = 10,
    val prohazovaniStran: ProhazovaniStran = ProhazovaniStran.PO_LICHYCH_GEMECH,
    val format: Format = Format.KLASICKY,
    val americanoDo: Int = 24,
    val americanoPodaniPo: Int = 4,
    val podaniVolitZaBehu: Boolean = false,
    val ptatSeNaTieBreak: Boolean = false,
    /** U Volné hry: true = počítají se sety, false = jen gemy. */
    val volnaHraSety: Boolean = false,
    /** Časový limit v minutách; 0 = hra bez limitu. */
    val naCasMinut: Int = 0,
) {
    /** Hra na čas: jen u Americana nebo Volné hry na gemy, pokud je limit nastaven. */
    val naCas: Boolean
        get() = naCasMinut > 0 && (format == Format.AMERICANO || volnaGemy)

    /**
     * Both free-play flags are false outside the VOLNE format, and inside it exactly one is true,
     * chosen by volnaHraSety.
     */
    val volnaGemy: Boolean get() = format == Format.VOLNE && !volnaHraSety
    val volnaSety: Boolean get() = format == Format.VOLNE && volnaHraSety
}
