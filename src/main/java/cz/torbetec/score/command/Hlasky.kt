package cz.torbetec.score.command

import cz.torbetec.score.core.Barva

/**
 * Sada řetězců, ze kterých se skládají hlášení.
 */
data class Hlasky(

    val konecKolaDelba: String,
    val konecKolaVyhrava: String,

    val konecVyhrava: String,
    val konecCasu: String,

    val vyhrava: String,

    val gemSeDohraje: String,
    val rozhodujiciBod: String,
    val set: String,

    val gem: String,

    val bodVracen: String,
    val starPoint: String,
    val vyhoda: String,
    val eso: String,
    val dvojchyba: String,

    val shoda: String,
    val zapasSkoncil: String,
    val podava: String,
    val podavaSam: String,

    val poBarvach: String,

    val vede: String,
    val gemy: String,
    val sety: String,
    val zbyva: String,
    val cisla: List<String>,
    val vyhodaVeSkore: String,
    val barvy: Map<Barva, String>,
    val aMezi: String,
)
