package cz.torbetec.score.core

/** Fáze zápasu. */
enum class Faze { GEM, TIE_BREAK, SUPER_TIE_BREAK, AMERICANO, KONEC }
