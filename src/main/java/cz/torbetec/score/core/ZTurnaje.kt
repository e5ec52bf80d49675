/*
 * Turns tournament settings strings into match rules and offers helpers for sharing and the server
 * time window. pravidla checks format, deuce mode and deciding set in that order, then sets, serve
 * rotation and timed play, and returns Prevod.Ne naming only the first field that fails. sdileni
 * maps web sharing values to internal codes. odchylka estimates the server clock offset from one
 * request round trip, and okno uses that offset to move the server's match start onto local time,
 * so odchylka has to be computed first.
 */
package cz.torbetec.score.core

/**
 * Čisté funkce pro turnajový režim: převod nastavení turnaje na pravidla zápasu,
 * převod nastavení sdílení a výpočty časového okna zápasu.
 */
object ZTurnaje {

    /** Tvar návratu: buď přepis pravidel, nebo důvod odmítnutí. */
    sealed interface Prevod {
        /**
         * Ok carries the finished rules. Ne carries a short "field = value" text for the first
         * rejected input.
         */
        data class Ok(val pravidla: Pravidla) : Prevod
        data class Ne(val duvod: String) : Prevod
    }

    /**
     * Postaví pravidla zápasu z nastavení turnaje.
     *
     * `naCasMin` je délka hry na čas v minutách; povolená je jen u Americana a volného formátu.
     */
    fun pravidla(format: String, shoda: String, viteznychSetu: Int,
                 rozhodujiciSet: String, naCasMin: Int? = null,
                 podaniPo: Int? = null): Prevod {
        // "volne_sety" gives the same VOLNE format as "volne" but sets the flag. That flag later
        // rules out timed play and fills volneSetyBezSetLimitu.
        val (envFormat, volneSety) = when (format) {
            "volne" -> Format.VOLNE to false
            "americano" -> Format.AMERICANO to false
            "volne_sety" -> Format.VOLNE to true // volný formát hraný na sety
            "klasicky" -> Format.KLASICKY to false
            else -> return Prevod.Ne("format = $format")
        }
        val envShoda = when (shoda) {
            "vyhoda" -> Shoda.VYHODA
            "golden_point" -> Shoda.GOLDEN_POINT
            "star_point" -> Shoda.STAR_POINT
            else -> return Prevod.Ne("shoda = $shoda")
        }
        val superTieBreak = when (rozhodujiciSet) {
            "normalni" -> false
            "super_tie_break" -> true
            else -> return Prevod.Ne("rozhodujici_set = $rozhodujiciSet")
        }
        // U klasického formátu se hraje na 1 až 3 vítězné sety.
        if (envFormat == Format.KLASICKY && viteznychSetu !in 1..3) {
            // Only the classic format range-checks the set count. Other formats accept any number,
            // and the later coerceIn clamps it, so 5 becomes 3 and 0 becomes 1.
            return Prevod.Ne("vitezne_sety = $viteznychSetu")
        }
        // Střídání podání; chybí-li, platí 4. Americano povoluje jen 2 nebo 4.
        val podaniPoHodnota = podaniPo ?: 4
        // The default of 4 passes the Americano check. A value of 3 is rejected for Americano but
        // accepted for every other format.
        if (envFormat == Format.AMERICANO && podaniPoHodnota !in setOf(2, 4)) {
            return Prevod.Ne("podani_po = $podaniPoHodnota")
        }
        // Hra na čas jde jen s Americanem nebo s volným formátem bez setů.
        if (naCasMin != null) {
            // A zero or negative duration is rejected before the format check. This keeps 0 free
            // to mean "no timed play" in the result.
            if (naCasMin <= 0) return Prevod.Ne("na_cas = $naCasMin")
            // Only Americano and plain VOLNE get through. For example, "volne_sety" or "klasicky"
            // with naCasMin 20 is rejected.
            if (envFormat != Format.AMERICANO && (envFormat != Format.VOLNE || volneSety)) {
                return Prevod.Ne("na_cas + format = $format")
            }
        }

        return Prevod.Ok(Pravidla(
            shoda = envShoda,
            viteznychSetu = viteznychSetu.coerceIn(1, 3),
            // Super tie-break v rozhodujícím setu má smysl jen u klasického formátu.
            superTieBreakMistoRozhodujiciho = superTieBreak
                && envFormat == Format.KLASICKY,
            // Americano se hraje bez prohazování stran.
            prohazovaniStran = if (envFormat == Format.AMERICANO) ProhazovaniStran.NIKDY
                else ProhazovaniStran.PO_LICHYCH_GEMECH,
            format = envFormat,
            americanoPodaniPo = podaniPoHodnota,
            volnaHraSety = volneSety,
            naCasMinut = naCasMin ?: 0, // 0 = bez hry na čas
        ))
    }

    /**
     * Převede nastavení sdílení z webu na interní hodnotu; neznámá hodnota dává null.
     */
    fun sdileni(hodnota: String): String? = when (hodnota) {
        "po_setu" -> "set"
        "live" -> "live"
        "liche" -> "liche"
        "nesdilet" -> "ne"
        else -> null
    }

    // --- Okno serveru: korekce hodin a časové okno zápasu ---

    /**
     * Odchylka hodin serveru vůči středu mezi odesláním požadavku a přijetím odpovědi,
     * v milisekundách.
     */
    fun odchylka(tedServeru: Long, odeslano: Long, prijato: Long): Long =
        tedServeru - ((odeslano + prijato) / 2)

    /**
     * Okno zápasu v místních hodinách: začátek serveru posunutý o odchylku a délka v minutách.
     */
    fun okno(zacatekServeru: Long, delkaMin: Int, odchylka: Long): Harmonogram.Okno {
        // The offset is server time minus local time. If the request is sent at 1_000, the answer
        // arrives at 1_400 and the server reports 1_500, the offset is 300. A server start of
        // 10_300 then gives a local start of 10_000, and 90 minutes ends the window at 5_410_000.
        val od = zacatekServeru - odchylka
        return Harmonogram.Okno(od, od + delkaMin * 60_000L)
    }
}
