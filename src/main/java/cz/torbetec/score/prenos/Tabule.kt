package cz.torbetec.score.prenos

/**
 * Snimek stavu tabule.
 *
 * Textova podoba je seznam poli oddelenych '|'. Indexy:
 * 0 jmenoA, 1 barvaA (hex), 2 bodyA, 3 jmenoB, 4 barvaB (hex), 5 bodyB,
 * 6 "" = podava A, jinak B, 7 gemyA, 8 gemyB, 9 setyA, 10 setyB,
 * 15 hraciA, 16 hraciB (seznamy jmen oddelene mezerou), 23 podavajici.
 */
data class Tabule(
    val jmenoA: String, val barvaA: Int, val bodyA: String,
    val jmenoB: String, val barvaB: Int, val bodyB: String,
    val podavaA: Boolean,
    val gemyA: Int, val gemyB: Int, val setyA: Int, val setyB: Int,
    /** Jmena hracu A (pole 15). */
    val hraciA: List<String> = emptyList(),
    /** Jmena hracu B (pole 16). */
    val hraciB: List<String> = emptyList(),
    /** Podavajici hrac (pole 23) nebo null. */
    val podavajici: Int? = null,
) {
    companion object {
        private val POLE_JMEN = setOf(0, 3, 15, 16)

        /** Vrati text s vyprazdnenymi poli se jmeny. */
        fun bezJmen(text: String): String = text.split('|')
            .mapIndexed { i, pole -> if (i in POLE_JMEN) "" else pole }
            .joinToString("|")

        /** Nacte tabuli z textu; vraci null, pokud je text null, kratky nebo nejde precist. */
        fun cti(text: String?): Tabule? {
            if (text == null) return null
            val dily = text.split('|')
            if (dily.size < 11) return null
            return Tabule(
                jmenoA = dily[0],
                barvaA = dily[1].toLongOrNull(16)?.toInt() ?: return null,
                bodyA = dily[2],
                jmenoB = dily[3],
                barvaB = dily[4].toLongOrNull(16)?.toInt() ?: return null,
                bodyB = dily[5],
                podavaA = dily[6].isEmpty(),
                gemyA = dily[7].toIntOrNull() ?: return null,
                gemyB = dily[8].toIntOrNull() ?: return null,
                setyA = dily[9].toIntOrNull() ?: return null,
                setyB = dily[10].toIntOrNull() ?: return null,
                hraciA = hraci(dily, 15),
                hraciB = hraci(dily, 16),
                podavajici = dily.getOrNull(23)?.toIntOrNull(),
            )
        }

        private fun hraci(dily: List<String>, index: Int) =
            dily.getOrNull(index)?.split(' ')?.filter { it.isNotBlank() } ?: emptyList()
    }
}
