/*
 * Keeps an immutable data-sharing consent record in which every change returns a copy, so callers
 * must keep the returned value. naServer combines the server selection with the health-collection
 * consent, and the partner checks and Ucastnik.jen build on it. zapis writes the record as one
 * space-separated line and cti reads it back, dropping items it cannot parse. Ucastnik.jen applies
 * the consent to a participant's health totals and samples.
 */
package cz.torbetec.score.core

/**
 * Souhlasy ke sdílení dat: co smí na server, kterým partnerům co jde a jejich okénka.
 * Ukládá se jako jeden textový řádek ([zapis], [cti]).
 */
data class Souhlasy(
    /** Výslovný souhlas ze sbírání zdraví; dokud není, zdravotní údaje se neposílají. */
    val sbiratZdravi: Boolean? = null,
    /** Co smí na server. */
    val server: Set<Udaj> = ZAKLAD,
    /** Partneři, kterým jdou data schválně, klíčovaní ID; [Partner.od] je čas zapnutí. */
    val partneri: Map<String, Partner> = emptyMap(),
    /** Nastavení okénka pro partnera, klíčované ID jako [partneri]. */
    val okenka: Map<String, Boolean> = emptyMap(),
) {
    /** Zdraví se smí měřit jen s výslovným souhlasem. */
    val meritSmi get() = sbiratZdravi == true

    /** Smí údaj na server: je ve výběru, a je-li zdravotní, jde i sběr. */
    fun naServer(udaj: Udaj) = udaj in server && (!udaj.zdravotni || meritSmi)

    /** Přidá údaj do výběru pro server, nebo ho z něj odebere. */
    fun prepni(udaj: Udaj, ano: Boolean) = copy(
        server = if (ano) server + udaj else server - udaj,
    )

    /** Jdou tomuto partnerovi data schválně (ne jenom na server)? */
    fun kPartnerovi(partner: String, udaj: Udaj) =
        partneri[partner]?.let { udaj in it.udaje && naServer(udaj) } == true

    /** Zapni partnera od času [ted]. Neplatné nebo už zapnuté ID nechá beze změny. */
    fun zapniPartnera(partner: String, ted: Long) =
        if (partner in partneri || !platneId(partner)) this
        else copy(partneri = partneri + (partner to Partner(setOf(Udaj.SKORE), ted)))

    /**
     * Removes the partner's okénko together with the partner, so no okénko outlives its partner;
     * an unknown ID yields an equal copy.
     */
    fun vypniPartnera(partner: String) = copy(partneri = partneri - partner, okenka = okenka - partner)

    /** Okénko partnera; pro nezapnutého partnera null. */
    fun okenko(partner: String): Boolean? = if (partner in partneri) okenka[partner] else null

    /** [jak] = null okénko partnerovi zruší. Nezapnutého partnera se netýká. */
    fun nastavOkenko(partner: String, jak: Boolean?) =
        if (partner !in partneri) this
        else copy(okenka = if (jak == null) okenka - partner else okenka + (partner to jak))

    /** Obrať údaj pro JEDNOHO partnera; [Udaj.SKORE] mu zůstává vždycky. */
    fun prepniPartnerovi(partner: String, udaj: Udaj, ano: Boolean): Souhlasy {
        // An unknown partner leaves the record unchanged instead of creating an entry.
        val p = partneri[partner] ?: return this
        // SKORE can never be switched per partner: zapniPartnera starts every partner with it and
        // cti adds it back.
        if (udaj == Udaj.SKORE) return this
        // A data type switched on here reaches the partner only while naServer also allows it, as
        // kPartnerovi checks both.
        val nove = if (ano) p.udaje + udaj else p.udaje - udaj
        return copy(partneri = partneri + (partner to p.copy(udaje = nove)))
    }

    /**
     * Položky oddělené mezerou: `zdravi=1|0`, `server=<seznam>`, `p.<id>=<seznam>@<od>`
     * a `o.<id>=1|0`; partneři i okénka seřazení podle ID.
     */
    fun zapis(): String = buildList {
        // With no decision yet (null) the zdravi item is omitted, so cti reads it back as null.
        sbiratZdravi?.let { add("zdravi=" + if (it) "1" else "0") }
        // Items follow enum declaration order, not set order. An empty selection writes "server=",
        // which cti reads as an empty set because "" matches no hodnota, not as ZAKLAD.
        add("server=" + Udaj.entries.filter { it in server }.joinToString(",") { it.hodnota })
        // Sorting by ID keeps the line the same for equal records. Example: partner klub_a with
        // {SKORE, TEP} from 42 gives "p.klub_a=skore,tep@42".
        partneri.entries.sortedBy { it.key }.forEach { (partner, p) ->
            add("p.$partner=" + Udaj.entries.filter { it in p.udaje }.joinToString(",") { it.hodnota } + "@" + p.od)
        }
        // An okénko whose partner is not enabled is not written, which matches okenko returning
        // null for it.
        okenka.filterKeys { it in partneri }.entries.sortedBy { it.key }.forEach { (partner, konkretni) ->
            add("o.$partner=" + if (konkretni) "1" else "0")
        }
    }.joinToString(" ")

    /** Jeden partner: na co smí, odkud. */
    data class Partner(val udaje: Set<Udaj>, val od: Long)

    /** Údaj, zapisovaný svou [hodnota]. */
    enum class Udaj(val hodnota: String) {
        // The hodnota strings are the stored form, and cti silently drops any string that matches
        // no entry.
        SKORE("skore"), JMENA("jmena"),
        STATISTIKY("statistiky"),
        TEP("tep"), KROKY("kroky"), KALORIE("kalorie"),
        ;

        // Only these three data types also require meritSmi in naServer.
        val zdravotni get() = this == TEP || this == KROKY || this == KALORIE

        companion object {
            /**
             * Returns null for unknown text, and callers drop it with mapNotNull.
             */
            fun z(hodnota: String) = entries.firstOrNull { it.hodnota == hodnota }
        }
    }

    companion object {
        /** Výchozí výběr pro server. */
        val ZAKLAD = setOf(Udaj.SKORE, Udaj.JMENA, Udaj.STATISTIKY)

        /** Tvar ID partnera. */
        private val ID_PARTNERA = Regex("^[a-z0-9_]{2,40}$")

        /**
         * Allowed IDs use lowercase letters, digits and underscore only, 2 to 40 characters, so
         * they cannot contain the space, '=' or '@' used by the line format.
         */
        fun platneId(id: String) = id.matches(ID_PARTNERA)

        /** Čte řádek ze [zapis]; nepoznané položky a hodnoty se přeskočí. */
        fun cti(text: String?): Souhlasy {
            // Null or blank text gives defaults: no health decision, ZAKLAD for the server and no
            // partners.
            if (text.isNullOrBlank()) return Souhlasy()
            // associate keeps the last item for a repeated key, and an item without '=' maps to an
            // empty value.
            val mince = text.trim().split(' ')
                .associate { it.substringBefore('=') to it.substringAfter('=', "") }

            // Položka partnera je `p.<id>=<údaje>@<od>`.
            val partneri = mince.filterKeys { it.startsWith("p.") }
                .mapNotNull { (klic, hodnota) ->
                    val partner = klic.removePrefix("p.")
                    // A partner item whose time is missing or not numeric is dropped entirely.
                    val od = hodnota.substringAfterLast('@', "").toLongOrNull() ?: return@mapNotNull null
                    // IDs are checked with the same rule as zapniPartnera, so bad IDs in the text
                    // are skipped.
                    if (!platneId(partner)) return@mapNotNull null
                    partner to Partner(
                        udaje = hodnota.substringBeforeLast('@').split(',')
                            .mapNotNull { Udaj.z(it) }.toSet() + Udaj.SKORE,
                        od = od,
                    )
                }.toMap()

            // A missing server item falls back to ZAKLAD, but a present, empty item means nothing
            // may go to the server.
            return Souhlasy(
                sbiratZdravi = when (mince["zdravi"]) {
                    "1" -> true
                    "0" -> false
                    else -> null
                },
                server = mince["server"]?.split(',')?.mapNotNull { Udaj.z(it) }?.toSet() ?: ZAKLAD,
                partneri = partneri,
                // Okénka bez zapnutého partnera i neznámé hodnoty se přeskočí.
                okenka = mince.filterKeys { it.startsWith("o.") && it.removePrefix("o.") in partneri }
                    .mapNotNull { (klic, hodnota) ->
                        val partner = klic.removePrefix("o.")
                        // Any other value drops the okénko, so okenko later returns null for that
                        // partner.
                        when (hodnota) {
                            "1" -> partner to true
                            "0" -> partner to false
                            else -> null
                        }
                    }.toMap(),
            )
        }
    }
}

/**
 * Ponechá jen zdravotní údaje, které smí na server; vzorky bez jakéhokoli údaje vypadnou.
 */
fun Ucastnik.jen(souhlasy: Souhlasy): Ucastnik {
    // Each flag already includes the health consent, so unless sbiratZdravi is true all three are
    // false.
    val smiTep = souhlasy.naServer(Souhlasy.Udaj.TEP)
    val smiKroky = souhlasy.naServer(Souhlasy.Udaj.KROKY)
    val smiKalorie = souhlasy.naServer(Souhlasy.Udaj.KALORIE)
    // Totals that are not allowed are reset to zero or null, while the remaining fields of hodnoty
    // stay as they are.
    val orezane = hodnoty.copy(
        tepSoucet = if (smiTep) hodnoty.tepSoucet else 0L,
        tepPocet = if (smiTep) hodnoty.tepPocet else 0,
        tepMax = if (smiTep) hodnoty.tepMax else null,
        krokyHotove = if (smiKroky) hodnoty.krokyHotove else 0,
        krokyUseku = if (smiKroky) hodnoty.krokyUseku else null,
        kalorieHotove = if (smiKalorie) hodnoty.kalorieHotove else 0.0,
        kalorieUseku = if (smiKalorie) hodnoty.kalorieUseku else null,
    )
    // Example: a sample with tep 120 and no kroky or kalorie, where TEP is not allowed, has all
    // three null and is removed.
    val zbyleVzorky = vzorky.map { vzorek ->
        vzorek.copy(
            tep = if (smiTep) vzorek.tep else null,
            kroky = if (smiKroky) vzorek.kroky else null,
            kalorie = if (smiKalorie) vzorek.kalorie else null,
        )
    }.filterNot { it.tep == null && it.kroky == null && it.kalorie == null }
    return copy(hodnoty = orezane, vzorky = zbyleVzorky)
}
