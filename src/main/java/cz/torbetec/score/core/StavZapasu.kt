/*
 * Holds one immutable snapshot of a match: rules, teams, serve, finished sets, current games and
 * points, phase and pending choices, plus values derived from them. poCase is true when either
 * after-time flag is set. zbyvaVymen applies only to Americano played to points, never dropping
 * below zero: with americanoDo 24 and 26 points played it gives 0. ziskaneSety is recounted from
 * dohraneSety on every read.
 */
package cz.torbetec.score.core

/** Kompletní stav zápasu. */
data class StavZapasu(
    val pravidla: Pravidla,
    val tymy: Tymy,
    val podani: Podani,
    /** Index hráče, který v daném týmu podává příště. */
    val pristiHrac: Map<TymId, Int>,
    val dohraneSety: List<SetSkore>,
    val gemy: SetSkore,
    val body: SetSkore,
    val promarneneVyhody: Int,
    val faze: Faze,
    /** Který tým je na displeji vlevo. */
    val vlevoNaDispleji: TymId,
    val vitez: TymId? = null,
    /** Čeká se na volbu podávajícího. */
    val cekaNaPodavajiciho: VolbaPodani? = null,
    val zvolenoVSetu: Set<TymId> = setOf(TymId.A, TymId.B),
    /** Čeká se na volbu tie-breaku. */
    val cekaNaVolbuTieBreaku: Boolean = false,
    /** Set se hraje bez tie-breaku. */
    val bezTieBreakuVSetu: Boolean = false,
    /** Zápas hraný na čas se dohrává po uplynutí časového limitu. */
    val dohravaSePoCase: Boolean = false,
    /** Po čase se hraje rozhodující bod. */
    val rozhodujiciBod: Boolean = false,
) {
    /** Zápas je po uplynutí času (dohrává se nebo se hraje rozhodující bod). */
    val poCase: Boolean
        get() = dohravaSePoCase || rozhodujiciBod

    /** Zbývající výměny v Americanu hraném na body; jinak null. */
    val zbyvaVymen: Int?
        get() = if (pravidla.format == Format.AMERICANO && !pravidla.naCas) {
            (pravidla.americanoDo - body.soucet).coerceAtLeast(0)
        } else null

    /** Počet setů vyhraných každým týmem. */
    val ziskaneSety: SetSkore
        get() {
            // a and b count the finished sets won by each team.
            var a = 0
            var b = 0
            // A set with equal scores counts for neither team, so sets 6:4, 3:6 and 5:5 give 1:1.
            for (s in dohraneSety) when {
                s.a > s.b -> a++
                s.b > s.a -> b++
            }
            // With no finished sets the result is 0:0.
            return SetSkore(a, b)
        }
}
