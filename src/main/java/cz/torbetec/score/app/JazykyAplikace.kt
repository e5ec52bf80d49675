/*
 * Holds the fixed list of selectable languages and resolves a possibly legacy or mixed-case code
 * to one entry by exact match on kod.
 */
package cz.torbetec.score.app

/** Seznam jazyků aplikace v pořadí, v jakém se nabízejí. */
val JAZYKY_APLIKACE = listOf(
    JazykAplikace("cs", "Čeština"),
    JazykAplikace("en", "English"),
    JazykAplikace("de", "Deutsch"),
    JazykAplikace("es", "Español"),
    JazykAplikace("fr", "Français"),
    JazykAplikace("it", "Italiano"),
    JazykAplikace("pt", "Português"),
    JazykAplikace("nl", "Nederlands"),
    JazykAplikace("sv", "Svenska"),
    JazykAplikace("da", "Dansk"),
    JazykAplikace("nb", "Norsk"),
    JazykAplikace("fi", "Suomi"),
    JazykAplikace("pl", "Polski"),
    JazykAplikace("sk", "Slovenčina"),
    JazykAplikace("hu", "Magyar"),
    JazykAplikace("ro", "Română"),
    JazykAplikace("hr", "Hrvatski"),
    JazykAplikace("sl", "Slovenščina"),
    JazykAplikace("el", "Ελληνικά"),
    JazykAplikace("tr", "Türkçe"),
    JazykAplikace("uk", "Українська"),
    JazykAplikace("ar", "العربية"),
    JazykAplikace("ja", "日本語"),
    JazykAplikace("zh", "中文"),
    JazykAplikace("id", "Bahasa Indonesia"),
    JazykAplikace("ru", "Русский"),
)

/**
 * Najde jazyk podle kódu. Starý kód "in" převede na "id" a kódy "no"
 * a "nn" na "nb".
 */
fun jazykAplikace(kod: String?): JazykAplikace? {
    // Matching ignores case: for example "NO" lowercases to "no", maps to "nb" and finds Norsk; a
    // null code stays null and matches nothing.
    val hledaný = when (kod?.lowercase()) {
        "in" -> "id"
        "no", "nn" -> "nb"
        else -> kod?.lowercase()
    }
    // The first entry with that code wins; an unknown code returns null.
    return JAZYKY_APLIKACE.firstOrNull { it.kod == hledaný }
}
