/*
 * Computes the time window of the current or next round in an evenly spaced schedule. Each period
 * is one round followed by a break.
 */
package cz.torbetec.score.core

/**
 * Prosté okno kola v harmonogramu turnaje: kola stejné délky jdou po sobě
 * se stejnou přestávkou mezi nimi.
 */
object Harmonogram {

    /**
     * @param zacatekPrvniho epochMillis, kdy začíná první kolo (kolo 0)
     * @param delkaMin délka kola v minutách
     * @param prestavkaMin přestávka mezi koly v minutách
     * @param ted aktuální epochMillis
     * @throws IllegalArgumentException při nekladné délce nebo záporné přestávce
     */
    fun kolo(zacatekPrvniho: Long, delkaMin: Int, prestavkaMin: Int, ted: Long): Okno {
        require(delkaMin > 0) { "kolo musí mít délku" }
        require(prestavkaMin >= 0) { "přestávka nemůže být záporná" }
        // Multiplying by a Long literal keeps large minute counts from overflowing Int.
        val delkaKola = delkaMin * 60_000L
        val period = delkaKola + prestavkaMin * 60_000L
        // Before the first start, this stays at 0, so round 0 is returned as the upcoming window.
        val plnych = if (ted < zacatekPrvniho) 0L else (ted - zacatekPrvniho) / period
        // Probíhající kolo, nebo následující, pokud aktuální už skončilo.
        val zacatek = zacatekPrvniho +
            (if (zacatekPrvniho + plnych * period + delkaKola <= ted) plnych + 1 else plnych) * period
        return Okno(zacatek = zacatek, konec = zacatek + delkaKola)
    }

    /** Rozpis turnaje: začátek prvního kola a přestávka mezi koly v minutách. */
    data class Rozpis(val prvniKolo: Long, val prestavkaMin: Int)

    /** Výchozí přestávka mezi koly v minutách. */
    const val VYCHOZI_PRESTAVKA_MIN = 2

    /**
     * At exactly konec the round counts as over, so the window covers zacatek up to but not
     * including konec.
     */
    data class Okno(val zacatek: Long, val konec: Long)
}
