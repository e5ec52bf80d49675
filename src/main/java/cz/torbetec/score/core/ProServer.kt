/*
 * Builds the server backup of a match: the full record from Ulozeni.zapis plus a small string map
 * for listings. The record is written from a copy with the share token hash cleared and from
 * participants trimmed to the consented data.
 */
package cz.torbetec.score.core

/** Záloha zápasu pro server: celý zápis + předpočítaný souhrn. */
object ProServer {

    data class Zaloha(
        /** Zápis zápasu z [Ulozeni.zapis]. */
        val zaznam: String,
        val dohrano: Boolean,
        /** Předpočítaný souhrn pro seznam zápasů / živý náhled. */
        val souhrn: Map<String, String>,
    )

    /** [ucastnici] se posílají jen s údaji podle [souhlasy]; účastníci bez hodnot a vzorků se vynechají. */
    fun zaloha(
        zapas: Zapas,
        vychozi: Ulozeni.Vychozi,
        casy: List<Long> = emptyList(),
        noveSeance: Set<Int> = emptySet(),
        znacky: Map<Int, String> = emptyMap(),
        ucastnici: List<Ucastnik> = emptyList(),
        souhlasy: Souhlasy = Souhlasy(),
    ): Zaloha {
        // Klíč ze sdílení se na server neposílá.
        val vychoziBezKlice = vychozi.copy(sdileni = vychozi.sdileni.copy(klic = null))
        /**
         * Each participant is first reduced by jen according to souhlasy; those left with empty
         * values and no samples are dropped.
         */
        val ucastniciNaServer = ucastnici.map { it.jen(souhlasy) }.filterNot { it.hodnoty.prazdne && it.vzorky.isEmpty() }
        val zaznam = Ulozeni.zapis(zapas, vychoziBezKlice, casy, noveSeance, znacky, ucastniciNaServer)
        val stav = zapas.stav
        /**
         * Finished sets are listed as a:b separated by spaces; before any set is complete, the
         * current game score (points in Americano) is shown instead.
         */
        val setyTekst = stav.dohraneSety.joinToString(" ") { "${it.a}:${it.b}" }
        val ted = if (stav.pravidla.format == Format.AMERICANO) stav.body else stav.gemy
        /**
         * dohrano is true only in phase KONEC; format uses the lowercase enum name.
         */
        return Zaloha(
            zaznam = zaznam,
            dohrano = stav.faze == Faze.KONEC,
            souhrn = mapOf(
                "hraci_a" to stav.tymy.a.hraci.joinToString(" / "),
                "hraci_b" to stav.tymy.b.hraci.joinToString(" / "),
                "skore" to (setyTekst.ifBlank { "${ted.a}:${ted.b}" }),
                "format" to stav.pravidla.format.name.lowercase(),
            ),
        )
    }
}
