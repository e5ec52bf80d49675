/*
 * Parses watch moves, decides whether a move should be recorded, and converts the confirmation map
 * to and from a comma-separated string.
 */
package cz.torbetec.score.most

object TahyHodinek {

    // Tah z hodinek ve tvaru `relace;poradi;tah[;zapas]`, nebo holý text bez relace.
    data class Tah(
        val relace: String?,
        val poradi: Long?,
        val tah: String,
        val zapas: String?,
    )

    // Nikdy nehází; nečitelný text se vrátí celý jako tah bez relace.
    fun rozeber(text: String): Tah {
        /**
         * For example, r1;7;bod;z2 gives Tah(r1, 7, bod, z2). A blank fourth part becomes null,
         * and r1;x;bod is kept whole as a bare tah.
         */
        val d = text.split(';')
        val poradi = d.getOrNull(1)?.toLongOrNull()
        return if (d.size >= 3 && d[0].isNotBlank() && poradi != null)
            Tah(d[0], poradi, d[2], d.getOrNull(3)?.ifBlank { null })
        else Tah(null, null, text, null)
    }

    enum class Co { ZAPSAT, UZ_JE, POCKAT, BEZ_ZAPASU, CIZI_ZAPAS }

    // Rozhodne, co s tahem udělat podle posledního potvrzeného pořadí a aktuálního zápasu.
    fun rozhodni(
        t: Tah,
        posledni: Long?,
        aktualniZapas: String?,
    ): Co {
        // A move without an order number is never deduplicated. It is recorded whenever a match is
        // running.
        val poradi = t.poradi ?: return if (aktualniZapas == null) Co.BEZ_ZAPASU else Co.ZAPSAT
        return when {
            // Order checks come before match checks. With a last value of 5, order 5 gives UZ_JE,
            // 7 gives POCKAT, and only 6 moves on. When no last value exists, any order passes.
            posledni != null && poradi <= posledni -> Co.UZ_JE
            // Chybí tah mezi posledním potvrzeným a tímto, počká se na něj.
            posledni != null && poradi > posledni + 1 -> Co.POCKAT
            aktualniZapas == null -> Co.BEZ_ZAPASU
            t.zapas != null && t.zapas != aktualniZapas -> Co.CIZI_ZAPAS
            else -> Co.ZAPSAT
        }
    }

    // Potvrzení se ukládají jako `relace:poradi` oddělené čárkami.
    fun potvrzeni(mapa: Map<String, Long>): String =
        mapa.entries.joinToString(",") { "${it.key}:${it.value}" }

    /**
     * Pieces without a colon, with a blank key, or with a non-numeric order are dropped. Null
     * input gives an empty map, and on a duplicate key the last piece wins.
     */
    fun ctiPotvrzeni(text: String?): Map<String, Long> =
        (text ?: "").split(',').mapNotNull { kus ->
            val klic = kus.substringBefore(':', "")
            val poradi = kus.substringAfter(':', "").toLongOrNull()
            if (klic.isBlank() || poradi == null) null else klic to poradi
        }.toMap()
}
