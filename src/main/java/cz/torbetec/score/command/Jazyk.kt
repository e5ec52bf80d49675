/*
 * Lists the supported announcement languages, each paired with the lowercase two-letter code that
 * the companion lookup matches.
 */
package cz.torbetec.score.command

/**
 * Jazyk hlášení.
 */
enum class Jazyk(val kod: String) {
    CS("cs"),
    EN("en"),
    DE("de"),
    ES("es"),
    FR("fr"),
    IT("it"),
    PT("pt"),
    NL("nl"),
    SV("sv"),
    DA("da"),
    NB("nb"),
    FI("fi"),
    PL("pl"),
    SK("sk"),
    HU("hu"),
    RO("ro"),
    HR("hr"),
    SL("sl"),
    EL("el"),
    TR("tr"),
    UK("uk"),
    AR("ar"),
    JA("ja"),
    ZH("zh"),
    ID("id"),
    RU("ru"),
    ;

    /**
     * Only the input is lowercased, so "DE" resolves to DE, and each kod must stay lowercase to be
     * found.
     */
    companion object {
        /** Jazyk podle kódu – neznámý i chybějící padne na češtinu. */
        fun podleKodu(kod: String?): Jazyk =
            entries.firstOrNull { it.kod == kod?.lowercase() } ?: CS
    }
}
