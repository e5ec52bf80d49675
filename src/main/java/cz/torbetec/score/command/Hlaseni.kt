/*
 * Turns a match state and the events of one score change into spoken sentences in the chosen
 * language, using the phrase templates from hlasky. In veta, an expired-time event takes
 * precedence, a decisive point is appended to the rest, and otherwise vetaBezCasu picks the
 * highest-ranking event. Score text comes from skore in one of four announcement modes, with cislo
 * turning raw point counts into spoken values. The name helpers fall back from player names to the
 * team colour. Nothing is kept between calls, since every method reads only the given stav.
 */
package cz.torbetec.score.command

import cz.torbetec.score.core.Faze
import cz.torbetec.score.core.Rozhodci
import cz.torbetec.score.core.StavZapasu
import cz.torbetec.score.core.TymId
import cz.torbetec.score.core.Udalost

/**
 * Překlad událostí a stavu zápasu na text, který apka přečte nahlas.
 *
 * Texty se berou z [hlasky] podle zvoleného jazyka.
 */
object Hlaseni {

    /** Věta k poslední skupině událostí a příznak, zda jde o zlomový okamžik
     *  (konec gemu, setu, kola nebo zápasu). Null, když není co hlásit. */
    fun veta(
        stav: StavZapasu,
        udalosti: List<Udalost>,
        rezim: RezimHlaseni,
        jazyk: Jazyk = Jazyk.CS,
    ): Pair<String, Boolean>? {
        val h = hlasky(jazyk)

        // When time has run out, every other event is ignored except a decisive point or a match
        // winner, and the flag is always true.
        if (udalosti.contains(Udalost.CasVyprsel)) {
            val dohra = when {
                udalosti.contains(Udalost.RozhodujiciBod) -> h.rozhodujiciBod
                else -> udalosti.filterIsInstance<Udalost.ZapasSkoncil>().firstOrNull()
                    ?.let { h.vyhrava.format(jmeno(stav, it.tym, h)) } ?: h.gemSeDohraje
            }
            return "${h.konecCasu} $dohra" to true
        }
        // Rozhodující bod se připojí za zbytek věty, pokud nějaký je.
        if (udalosti.contains(Udalost.RozhodujiciBod)) {
            val zbytek = vetaBezCasu(stav, udalosti, rezim, h)
            // listOfNotNull drops a null rest, so a lone decisive point yields just its phrase,
            // and the flag is forced true even when the rest was an ordinary point.
            val podText = listOfNotNull(zbytek?.first, h.rozhodujiciBod).joinToString(" ")
            return podText to true
        }
        return vetaBezCasu(stav, udalosti, rezim, h)
    }

    /**
     * The order of checks sets the priority, and the first match wins, so a list holding both
     * GemZiskan and SetZiskan announces only the set.
     */
    private fun vetaBezCasu(
        stav: StavZapasu,
        udalosti: List<Udalost>,
        rezim: RezimHlaseni,
        h: Hlasky,
    ): Pair<String, Boolean>? {
        udalosti.filterIsInstance<Udalost.KoloSkoncilo>().firstOrNull()?.let { k ->
            val t = k.tym ?: return h.konecKolaDelba to true
            return h.konecKolaVyhrava.format(jmeno(stav, t, h)) to true
        }
        udalosti.filterIsInstance<Udalost.ZapasSkoncil>().firstOrNull()?.let {
            return h.konecVyhrava.format(jmeno(stav, it.tym, h)) to true
        }
        udalosti.filterIsInstance<Udalost.SetZiskan>().firstOrNull()?.let {
            return h.set.format(jmeno(stav, it.tym, h)) to true
        }
        udalosti.filterIsInstance<Udalost.GemZiskan>().firstOrNull()?.let { g ->
            return h.gem.format(jmeno(stav, g.tym, h)) + " " + gemyASety(stav, h) to true
        }
        // Undo, advantage, deuce and a plain point return false, while game-level events and star
        // point return true.
        if (udalosti.any { it is Udalost.BodVracen }) return h.bodVracen to false
        if (udalosti.any { it is Udalost.StarPoint }) return h.starPoint to true
        udalosti.filterIsInstance<Udalost.Vyhoda>().firstOrNull()?.let {
            return h.vyhoda.format(jmeno(stav, it.tym, h)) to false
        }
        if (udalosti.any { it is Udalost.Shoda }) return h.shoda to false
        if (udalosti.any { it is Udalost.BodPripsan }) {
            return skore(stav, rezim, h) to false
        }
        return null
    }

    /** Hláška rozhodčího: eso nebo dvojchyba. */
    fun rozhodci(stav: StavZapasu, kod: String, tym: TymId, jazyk: Jazyk = Jazyk.CS): String? {
        val h = hlasky(jazyk)
        // Codes other than the two known ones produce null instead of a sentence.
        val sablona = when (kod) {
            Rozhodci.ESO -> h.eso
            Rozhodci.DVOJCHYBA -> h.dvojchyba
            else -> return null
        }
        return sablona.format(jmeno(stav, tym, h))
    }

    /** Kdo zrovna podává. */
    fun ktoPodava(stav: StavZapasu, jazyk: Jazyk = Jazyk.CS): String? {
        if (stav.faze == Faze.KONEC) return null
        val h = hlasky(jazyk)
        val tym = stav.tymy[stav.podani.tym]
        // A serving index past the end of the list falls back to the first player, and an empty
        // list falls back to the colour name.
        val hrac = tym.hraci.getOrNull(stav.podani.hrac) ?: tym.hraci.firstOrNull() ?: h.barvy.getValue(tym.barva)
        return h.podavaSam.format(hrac)
    }

    /* ---------- skóre ---------- */

    private fun skore(stav: StavZapasu, rezim: RezimHlaseni, h: Hlasky): String {
        // After the match ends, every mode gives the match-over phrase.
        if (stav.faze == Faze.KONEC) return h.zapasSkoncil
        val a = stav.body[TymId.A]
        val b = stav.body[TymId.B]

        return when (rezim) {
            RezimHlaseni.JEN_CISLA -> "${cislo(stav, TymId.A, h)} ${cislo(stav, TymId.B, h)}."
            RezimHlaseni.PODAVAJICI -> {
                // Jmenuje podávajícího hráče, skóre podávajícího týmu jde první.
                val podava = stav.podani.tym
                // The template receives the server's name, then the serving team's value, then the
                // receiving team's value.
                h.podava.format(hrac(stav, h), cislo(stav, podava, h), cislo(stav, podava.druhy, h))
            }
            RezimHlaseni.BARVY -> h.poBarvach.format(
                barva(stav, TymId.A, h), cislo(stav, TymId.A, h),
                barva(stav, TymId.B, h), cislo(stav, TymId.B, h),
            )
            RezimHlaseni.VEDOUCI -> when {
                // On a tie, A is spoken first. Otherwise the leading team is named and its value
                // comes first.
                a == b -> "${cislo(stav, TymId.A, h)} ${cislo(stav, TymId.B, h)}."
                a > b -> h.vede.format(jmeno(stav, TymId.A, h), cislo(stav, TymId.A, h), cislo(stav, TymId.B, h))
                else -> h.vede.format(jmeno(stav, TymId.B, h), cislo(stav, TymId.B, h), cislo(stav, TymId.A, h))
            }
        }
    }

    /** Stav gemů a setů; když běží odpočet výměn, jen počet zbývajících. */
    private fun gemyASety(stav: StavZapasu, h: Hlasky): String {
        // While the rally countdown runs, it replaces the games and sets text entirely.
        stav.zbyvaVymen?.let { return h.zbyva.format(it) }
        val gemy = stav.gemy
        val sety = stav.ziskaneSety
        val setovyZaznam =
            if (sety.a + sety.b > 0) " " + h.sety.format(sety.a, sety.b) else ""
        return h.gemy.format(gemy.a, gemy.b) + setovyZaznam
    }

    private fun cislo(stav: StavZapasu, tym: TymId, h: Hlasky): String {
        // Outside Faze.GEM the raw count is spoken as a plain number.
        if (stav.faze != Faze.GEM) return stav.body[tym].toString()
        val a = stav.body[tym]
        val b = stav.body[tym.druhy]
        return when {
            // Worked values: a=4, b=3 gives vyhodaVeSkore, while a=3, b=4 or a=4, b=4 gives
            // cisla[3]. Also a=5, b=1 gives cisla[3], and a=2, b=5 gives cisla[2].
            a >= 3 && b >= 3 -> if (a > b) h.vyhodaVeSkore else h.cisla[3]
            else -> h.cisla[a.coerceAtMost(3)]
        }
    }

    private fun jmeno(stav: StavZapasu, tym: TymId, h: Hlasky): String {
        // Blank names are dropped, so a team whose names are all blank is announced by its colour,
        // and two names are joined with aMezi.
        val hraci = stav.tymy[tym].hraci.filter { it.isNotBlank() }
        return if (hraci.isEmpty()) barva(stav, tym, h) else hraci.joinToString(h.aMezi)
    }

    private fun barva(stav: StavZapasu, tym: TymId, h: Hlasky) = h.barvy.getValue(stav.tymy[tym].barva)

    private fun hrac(stav: StavZapasu, h: Hlasky): String {
        // This uses the same fallback chain as ktoPodava: first the indexed player, then the first
        // player, then the colour.
        val t = stav.tymy[stav.podani.tym]
        // Tým bez jmen hráčů se ohlásí barvou.
        return t.hraci.getOrElse(stav.podani.hrac) { t.hraci.firstOrNull() ?: h.barvy.getValue(t.barva) }
    }
}
