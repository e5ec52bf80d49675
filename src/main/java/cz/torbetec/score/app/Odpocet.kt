package cz.torbetec.score.app

/** Výstup odpočtu: text a zda se odpočítává do začátku. */
private data class Odpocet(val doZacatku: Boolean, val text: String)
