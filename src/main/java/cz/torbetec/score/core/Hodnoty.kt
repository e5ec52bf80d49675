/*
 * Accumulates heart-rate, step and calorie readings from semicolon-separated lines into an
 * immutable value, and saves it to and loads it from a space-separated key=value text. Each call
 * to pridej returns a new copy. Steps and calories are kept as a finished total plus the current
 * segment's reading, so a counter reset does not lose counts. The zapis output is the text that
 * cti parses back; cti yields null if any required key is missing or unparsable.
 */
package cz.torbetec.score.core

import kotlin.math.roundToInt

data class Hodnoty(
    val tepSoucet: Long = 0,
    val tepPocet: Int = 0,
    val tepMax: Int? = null,
    val krokyHotove: Int = 0,
    val krokyUseku: Int? = null,
    val kalorieHotove: Double = 0.0,
    val kalorieUseku: Double? = null,
    val prevzato: Int = 0,
) {
    /**
     * Null when there are no readings, which avoids dividing by zero. Otherwise the mean is
     * rounded to the nearest integer, e.g. a sum of 301 over 4 readings gives 75.25, which becomes
     * 75.
     */
    val tepPrumer: Int? get() = if (tepPocet == 0) null else (tepSoucet.toDouble() / tepPocet).roundToInt()

    /**
     * Null only while no segment reading has arrived and the finished total is zero. For example,
     * 1200 finished plus 300 in the segment gives 1500.
     */
    val kroky: Int? get() = if (krokyUseku == null && krokyHotove == 0) null else krokyHotove + (krokyUseku ?: 0)

    val kalorie: Int?
        get() = if (kalorieUseku == null && kalorieHotove == 0.0) null
        else (kalorieHotove + (kalorieUseku ?: 0.0)).roundToInt()

    /**
     * The prevzato count is ignored here.
     */
    val prazdne: Boolean get() = tepPocet == 0 && tepMax == null && kroky == null && kalorie == null

    fun pridej(radek: String): Hodnoty {
        val pole = radek.split(';')
        var v = this
        // A pulse is taken from field 0 only if it lies in 25..250; anything else is skipped.
        val srdce = pole.getOrNull(0)?.trim()?.toIntOrNull()?.takeIf { it in 25..250 }
        // Field 2 holds comma-separated key=value pairs. Entries with no '=' or an empty side are
        // dropped, and for a repeated key the last one wins.
        val klice = (pole.getOrNull(2) ?: "").split(',').mapNotNull {
            val k = it.substringBefore('=', "")
            val h = it.substringAfter('=', "")
            if (k.isEmpty() || h.isEmpty()) null else k to h
        }.toMap()
        // Counted only when field 2 is present and blank; a line with no third field does not
        // count.
        if (pole.getOrNull(1)?.trim() == "PREVZATO" && pole.getOrNull(2)?.trim() == "") v = v.copy(prevzato = v.prevzato + 1)
        // The first accepted pulse seeds tepMax.
        if (srdce != null) v = v.copy(tepSoucet = v.tepSoucet + srdce, tepPocet = v.tepPocet + 1, tepMax = maxOf(v.tepMax ?: srdce, srdce))
        // A reported maximum can raise tepMax but does not change the sum or count.
        klice["HeartRate_MAX"]?.toDoubleOrNull()?.roundToInt()?.takeIf { it in 25..250 }?.let { tepMax ->
            v = v.copy(tepMax = maxOf(v.tepMax ?: tepMax, tepMax))
        }
        // A lower reading than before means the counter was reset; keep the previous segment's total.
        klice["Steps"]?.toIntOrNull()?.takeIf { it >= 0 }?.let { u ->
            v = if (v.krokyUseku != null && u < v.krokyUseku!!) v.copy(krokyHotove = v.krokyHotove + v.krokyUseku!!, krokyUseku = u) else v.copy(krokyUseku = u)
        }
        // Same reset rule as steps: readings of 250.5 then 10.0 give kalorieHotove 250.5 and
        // kalorieUseku 10.0, so kalorie is 261.
        klice["Calories"]?.toDoubleOrNull()?.takeIf { it >= 0 }?.let { u ->
            v = if (v.kalorieUseku != null && u < v.kalorieUseku!!) v.copy(kalorieHotove = v.kalorieHotove + v.kalorieUseku!!, kalorieUseku = u) else v.copy(kalorieUseku = u)
        }
        return v
    }

    /**
     * Null optional fields are left out, and prevzato is left out when it is zero.
     */
    fun zapis(): String = listOf("tepSoucet=$tepSoucet", "tepPocet=$tepPocet", tepMax?.let { "tepMax=$it" }, "krokyHotove=$krokyHotove", krokyUseku?.let { "krokyUseku=$it" }, "kalorieHotove=$kalorieHotove", kalorieUseku?.let { "kalorieUseku=$it" }, if (prevzato > 0) "prevzato=$prevzato" else null).filterNotNull().joinToString(" ")

    companion object {
        fun cti(text: String): Hodnoty? = runCatching {
            // For repeated keys the last one wins; a token without '=' maps to an empty value.
            val pole = text.trim().split(' ').associate { it.substringBefore('=') to it.substringAfter('=', "") }
            Hodnoty(
                tepSoucet = pole.getValue("tepSoucet").toLong(),
                tepPocet = pole.getValue("tepPocet").toInt(),
                tepMax = pole["tepMax"]?.toIntOrNull(),
                krokyHotove = pole.getValue("krokyHotove").toInt(),
                krokyUseku = pole["krokyUseku"]?.toIntOrNull(),
                kalorieHotove = pole.getValue("kalorieHotove").toDouble(),
                kalorieUseku = pole["kalorieUseku"]?.toDoubleOrNull(),
                prevzato = pole["prevzato"]?.toIntOrNull() ?: 0,
            )
        }.getOrNull()
    }
}
