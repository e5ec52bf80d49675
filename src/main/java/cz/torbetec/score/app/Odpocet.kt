package cz.torbetec.score.app

/** Výstup odpočtu: text a zda se odpočítává do začátku. */
internal data class Odpocet(val doZacatku: Boolean, val text: String)
