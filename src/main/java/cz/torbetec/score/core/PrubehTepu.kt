package cz.torbetec.score.core

import kotlin.math.roundToInt

/**
 * Průběh tepu a výkonu během zápasu.
 *
 * Vzorek: (cas_ms, tep, kroky, kalorie) — kroky a kalorie jsou kumulativní
 * hodnoty, nikoli přírůstky k zápasu. Na úsek se převádějí jako rozdíl
 * (poslední hodnota do konce úseku − poslední hodnota do jeho startu).
 */
object PrubehTepu {

    /**
     * Jeden vzorek: čas [ms], tep [BPM], kroky a kalorie (kumulativní
     * hodnoty).
     */
    data class Vzorek(val cas: Long, val tep: Int?, val kroky: Int?, val kalorie: Int?)

    /**
     * Úsek zápasu (set nebo celý zápas) se souhrnem tepu, kalorií a kroků.
     */
    data class Usek(
        val set: Int?,
        val od: Long,
        val doCasu: Long,
        val tepPrumer: Int?,
        val tepMax: Int?,
        val kalorie: Int?,
        val kroky: Int?
    ) {
        val minut: Long get() = Casy.minuty(doCasu - od)
    }

    /** Jeden řádek → jeden vzorek; tep je část před ';', mimo 25..250 se zahodí. */
    fun vzorek(radek: String, cas: Long, poPridani: Hodnoty): Vzorek {
        val tep = radek.substringBefore(';').trim().toIntOrNull()
            ?.takeIf { it in 25..250 }
        return Vzorek(cas, tep, poPridani.kroky, poPridani.kalorie)
    }

    /**
     * Časy konců setů (nebo kola) při přehrání záznamu tahů. Při nestejné
     * délce záznamu a časů prázdné.
     */
    fun konceSetu(vychozi: Ulozeni.Vychozi, zaznam: List<Tah>, casy: List<Long>): List<Long> {
        if (casy.size != zaznam.size) return emptyList()
        var zapas = Engine.zaloz(vychozi.pravidla, vychozi.tymy, vychozi.podani, vychozi.prvniHraci)
        val konce = mutableListOf<Long>()
        for (krok in Casy.kroky(zaznam, casy)) {
            val vysledek = Engine.proved(zapas, krok.tah) as? Vysledek.Prijato ?: continue
            zapas = vysledek.zapas
            if (vysledek.udalosti.any { it is Udalost.SetZiskan || it is Udalost.KoloSkoncilo }) {
                krok.cas?.let { konce.add(it) }
            }
        }
        return konce
    }

    /**
     * Rozdělí vzorky na úseky podle konců setů uvnitř okna vzorků; poslední
     * úsek končí posledním vzorkem. Bez setů jeden úsek přes celý zápas.
     */
    fun poSetech(vzorky: List<Vzorek>, konce: List<Long>, maSety: Boolean): List<Usek> {
        if (vzorky.isEmpty()) return emptyList()
        val serazene = vzorky.sortedBy { it.cas }
        val zacatek = serazene.first().cas
        val konec = serazene.last().cas
        val konceUvnitr = if (maSety) konce.filter { zacatek + 1 <= it && it <= konec } else emptyList()
        val hranice = buildList {
            add(zacatek)
            addAll(konceUvnitr)
            if (konceUvnitr.lastOrNull() != konec) add(konec)
        }.zipWithNext()

        return hranice.mapIndexedNotNull { i, (od, doCasu) ->
            val uvnitr = serazene.filter {
                (if (i == 0) it.cas >= od else it.cas > od) && it.cas <= doCasu
            }
            if (uvnitr.isEmpty()) null
            else {
                val tepy = uvnitr.mapNotNull { it.tep }
                Usek(
                    set = if (maSety) i + 1 else null,
                    od = od, doCasu = doCasu,
                    tepPrumer = tepy.takeIf { it.isNotEmpty() }?.average()?.roundToInt(),
                    tepMax = tepy.maxOrNull(),
                    kalorie = rozdil(serazene, od, doCasu) { it.kalorie },
                    kroky = rozdil(serazene, od, doCasu) { it.kroky }
                )
            }
        }.ifEmpty {
            // Žádný úsek nevznikl: jeden úsek z jediného vzorku.
            val jediny = serazene.single()
            listOf(
                Usek(
                    set = if (maSety) 1 else null,
                    od = jediny.cas, doCasu = jediny.cas,
                    tepPrumer = jediny.tep, tepMax = jediny.tep,
                    kalorie = null, kroky = null
                )
            )
        }
    }

    /**
     * Nejnáročnější úsek = nejvyšší kalorie; bez kalorií nejvyšší průměrný
     * tep. Při méně než dvou úsecích null.
     */
    fun nejnarocnejsi(useky: List<Usek>): Usek? {
        if (useky.size < 2) return null
        return useky.filter { it.kalorie != null }.maxByOrNull { it.kalorie!! }
            ?: useky.filter { it.tepPrumer != null }.maxByOrNull { it.tepPrumer!! }
    }

    /**
     * Přírůstek hodnoty na úseku: poslední hodnota do konce minus poslední
     * hodnota do startu (bez ní 0), nejméně 0. Bez hodnoty do konce null.
     */
    private fun rozdil(
        vzorky: List<Vzorek>,
        od: Long,
        doCasu: Long,
        hodnota: (Vzorek) -> Int?
    ): Int? {
        val konec = vzorky.lastOrNull { it.cas <= doCasu && hodnota(it) != null } ?: return null
        val konecHodnota = hodnota(konec) ?: return null
        val start = vzorky.lastOrNull { it.cas <= od && hodnota(it) != null }
        val startHodnota = start?.let(hodnota) ?: 0
        return (konecHodnota - startHodnota).coerceAtLeast(0)
    }

    /** Zápis do sloupce: "t0 Δ1:tep:kroky:kalorie Δ2:..." — Δ v ms, chybějící pole prázdné. */
    fun zapis(vzorky: List<Vzorek>): String {
        if (vzorky.isEmpty()) return ""
        val pocatek = vzorky.first().cas
        var predchozi = pocatek
        val zbytek = vzorky.joinToString(" ") { v ->
            val delta = v.cas - predchozi
            predchozi = v.cas
            "$delta:${v.tep ?: ""}:${v.kroky ?: ""}:${v.kalorie ?: ""}"
        }
        return "$pocatek $zbytek"
    }

    /** Inverze k [zapis]. Při vadném zápisu prázdný seznam. */
    fun cti(text: String): List<Vzorek> = runCatching {
        val casti = text.trim().split(' ', '\t', '\r', '\n').filter { it.isNotEmpty() }
        if (casti.size < 2) return emptyList()
        var cas = casti.first().toLong()
        casti.drop(1).map { kus ->
            val pole = kus.split(':')
            cas += pole[0].toLong()
            Vzorek(
                cas = cas,
                tep = pole.getOrNull(1)?.toIntOrNull(),
                kroky = pole.getOrNull(2)?.toIntOrNull(),
                kalorie = pole.getOrNull(3)?.toIntOrNull()
            )
        }
    }.getOrDefault(emptyList())
}
