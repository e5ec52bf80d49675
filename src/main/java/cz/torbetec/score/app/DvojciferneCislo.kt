package cz.torbetec.score.app

/** Dvouciferné číslo: `5` → `"05"`, `12` → `"12"`. */
private fun dvojciferneCislo(cislo: Int): String = "%02d".format(cislo)
