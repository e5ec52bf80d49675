/*
 * Pomůcky testů: dva týmy po dvou hráčích a zápas hraný ze zkratek tahů
 * (A/B bod, Z zpět, K konec zápasu, c konec času).
 */
package cz.torbetec.score.core

val TYMY = Tymy(Tym(Barva.MODRA, listOf("Adam", "Alena")), Tym(Barva.CERVENA, listOf("Bara", "Bohouš")))

fun novy(pravidla: Pravidla = Pravidla(), podani: Podani = Podani(TymId.A, 0)): Zapas =
    Engine.zaloz(pravidla, TYMY, podani)

/** Tah, který engine musí přijmout. */
fun Zapas.tah(t: Tah): Vysledek.Prijato =
    Engine.proved(this, t).let { it as? Vysledek.Prijato ?: error("odmítnuto $t: $it") }

fun Zapas.odmitne(t: Tah): String? = (Engine.proved(this, t) as? Vysledek.Odmitnuto)?.duvod

fun tahy(znaky: String): List<Tah> = znaky.map {
    when (it) {
        'A' -> Tah.Bod(TymId.A)
        'B' -> Tah.Bod(TymId.B)
        'Z' -> Tah.Zpet
        'K' -> Tah.UkoncitZapas
        'c' -> Tah.KonecCasu
        else -> error("neznámý tah $it")
    }
}

fun Zapas.hraj(znaky: String): Zapas = tahy(znaky).fold(this) { z, t -> z.tah(t).zapas }

/** Stav po tazích a události posledního z nich. */
fun Zapas.posledni(znaky: String): Vysledek.Prijato =
    hraj(znaky.dropLast(1)).tah(tahy(znaky.takeLast(1)).single())
