package cz.torbetec.score.core

/** Formát zápasu. */
enum class Format { KLASICKY, AMERICANO, VOLNE }
