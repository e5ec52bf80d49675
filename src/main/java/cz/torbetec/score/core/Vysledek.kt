package cz.torbetec.score.core

sealed interface Vysledek {
    /** Akce odmítnuta s uvedeným důvodem. */
    data class Odmitnuto(val duvod: String) : Vysledek

    /** Akce přijata; nový stav zápasu a vzniklé události. */
    data class Prijato(val zapas: Zapas, val udalosti: List<Udalost>) : Vysledek
}
