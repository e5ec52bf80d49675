package cz.torbetec.score.core

/** Způsob rozhodnutí gemu za stavu shody. */
enum class Shoda { VYHODA, GOLDEN_POINT, STAR_POINT }
