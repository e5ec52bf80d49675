/*
 * Turns a padel match into a line-based text journal and back again. `zapis` writes the version
 * tag first, then one `key value` line per setting, the move record as a string of single
 * characters, and optional times, sessions, marks and participants. `cti` indexes the lines by
 * their first word, rebuilds the starting state, and replays every move through `Engine.proved`
 * from `Engine.zaloz`. The replay means the stored match is never taken on trust: a move the
 * engine does not accept, or any parse exception, makes `cti` return null. `znak` and `tah` must
 * stay exact inverses for every move that is recorded.
 */
package cz.torbetec.score.core

/**
 * Serializace zápasu jako text: verze na prvním řádku, dále řádky `klíč hodnota`.
 * Zápas se ukládá jako výchozí stav a záznam tahů, ze kterého se při čtení znovu přehraje.
 */
object Ulozeni {
    /** Stav mimo zápas a engine: pravidla, týmy, podání, jazyk hlasu a další nastavení. */
    data class Vychozi(
        val pravidla: Pravidla,
        val tymy: Tymy,
        val podani: Podani,
        val prvniHraci: Map<TymId, Int> = emptyMap(),
        val sdileni: Sdileni = Sdileni(),
        val jazykHlasu: String = "cs",
        /** Časové okno kola; null = není. */
        val kolo: Harmonogram.Okno? = null,
        /** Rozpis kol; null = není. */
        val rozpis: Harmonogram.Rozpis? = null,
        /** Id turnajového zápasu; zapisuje se jen neprázdné a bez mezer. */
        val turnajovyZapas: String? = null,
        /** Id klubu; zapisuje se jen platné. */
        val klub: String? = null,
        /** Řádek `vpravo`: tým → index hráče, např. `vpravo A=1 B=0`. */
        val vpravo: Map<TymId, Int> = emptyMap(),
        /** Řádek `ja`: kdo jsem (tým a index hráče). */
        val ja: Pair<TymId, Int>? = null,
    )

    /**
     * Stav sdílení.
     *
     * `rezim`: "ne" = sdílení vypnuto.
     */
    data class Sdileni(
        val rezim: String = "ne",
        val bezJmen: Boolean = false,
        val id: String? = null,
        val klic: String? = null,
        val poradi: Int = 0,
        val vsechnaJmena: Boolean = false,
    ) {
        /**
         * Any mode other than the literal "ne" counts as sharing being on.
         */
        val zapnuto get() = rezim != "ne"
    }

    /**
     * Obnovený zápas.
     *
     * @param casy volitelně čas (ms) každého tahu; v souboru je první čas absolutní, další jako přírůstky.
     * @param noveSeance indexy tahů, od kterých začíná nové sezení.
     * @param znacky označené tahy: index tahu → štítek.
     * @param ucastnici účastníci zápasu s jejich hodnotami a vzorky.
     */
    data class Obnoveno(
        val zapas: Zapas,
        val vychozi: Vychozi,
        val casy: List<Long> = emptyList(),
        val noveSeance: Set<Int> = emptySet(),
        val znacky: Map<Int, String> = emptyMap(),
        val ucastnici: List<Ucastnik> = emptyList(),
    )

    /**
     * `cti` rejects any text whose first trimmed line differs from this tag, so changing the
     * format needs a new tag.
     */
    private const val VERZE = "v1"

    /** Stav jako text: verze na prvním řádku, stav na dalších. */
    fun zapis(
        zapas: Zapas,
        vychozi: Vychozi,
        casy: List<Long> = emptyList(),
        noveSeance: Set<Int> = emptySet(),
        znacky: Map<Int, String> = emptyMap(),
        ucastnici: List<Ucastnik> = emptyList(),
    ): String =
        buildString {
            append("$VERZE\n")
            val p = vychozi.pravidla
            append(
                "pravidla shoda=${p.shoda} sety=${p.viteznychSetu} stb=${p.superTieBreakMistoRozhodujiciho} " +
                    "tb=${p.tieBreakDo} stbdo=${p.superTieBreakDo} strany=${p.prohazovaniStran} " +
                    "format=${p.format} amdo=${p.americanoDo} ampo=${p.americanoPodaniPo} " +
                    "volba=${p.podaniVolitZaBehu} tbdotaz=${p.ptatSeNaTieBreak} volnesety=${p.volnaHraSety} " +
                    "nacas=${p.naCasMinut}\n",
            )
            append("tym A ${vychozi.tymy.a.barva} ${vychozi.tymy.a.hraci.joinToString("|")}\n")
            append("tym B ${vychozi.tymy.b.barva} ${vychozi.tymy.b.hraci.joinToString("|")}\n")
            append("podani ${vychozi.podani.tym} ${vychozi.podani.hrac}\n")
            append("jazyk ${vychozi.jazykHlasu}\n")
            val sd = vychozi.sdileni
            append(
                "sdileni rezim=${sd.rezim} bezjmen=${sd.bezJmen} poradi=${sd.poradi}" +
                    " id=${sd.id ?: "-"} klic=${sd.klic ?: "-"} vsechna=${sd.vsechnaJmena}\n",
            )
            // Every `TymId` is written, and a team missing from the map gets 0.
            append(
                "prvni " + TymId.entries.joinToString(" ") {
                    "$it=${vychozi.prvniHraci[it] ?: 0}"
                } + "\n",
            )
            vychozi.kolo?.let { append("kolo ${it.zacatek} ${it.konec}\n") }
            vychozi.rozpis?.let { append("rozpis ${it.prvniKolo} ${it.prestavkaMin}\n") }
            // The value is written only when it is non-blank and contains no whitespace, so it
            // stays a single token after the `turnaj` key.
            vychozi.turnajovyZapas?.takeIf { it.isNotBlank() && it.none(Char::isWhitespace) }
                ?.let { append("turnaj $it\n") }
            // Only ids accepted by `Souhlasy.platneId` are written, and `cti` applies the same
            // filter when reading.
            vychozi.klub?.takeIf { Souhlasy.platneId(it) }?.let { append("klub $it\n") }
            vychozi.ja?.let { append("ja ${it.first}=${it.second}\n") }
            if (vychozi.vpravo.isNotEmpty()) {
                append(
                    "vpravo " + vychozi.vpravo.entries.sortedBy { it.key }
                        .joinToString(" ") { "${it.key}=${it.value}" } + "\n",
                )
            }
            // One character per move, produced by `znak`, with no separator. `cti` reads this line
            // back character by character.
            append("tahy " + zapas.zaznam.joinToString("") { znak(it) } + "\n")
            // první tah absolutně, ostatní přírůstek od předchozího — malá čísla místo
            // 13ciferných; jen tehdy, sedí-li počet se záznamem
            if (casy.size == zapas.zaznam.size && casy.isNotEmpty()) {
                val first = casy.first()
                // Each later time becomes its difference from the previous one. For example,
                // [1000, 1500, 1700] is written as "1000 500 200".
                val rest = casy.drop(1).mapIndexed { i, t -> t - casy[i] }
                append("casy ${(listOf(first) + rest).joinToString(" ")}\n")
            }
            // řádek se zapisuje jen tehdy, když nějaké nové sezení začalo
            if (noveSeance.isNotEmpty()) {
                // Indices are sorted so the output does not depend on the set's iteration order.
                append("seance ${noveSeance.sorted().joinToString(" ")}\n")
            }
            if (znacky.isNotEmpty()) {
                append("znacky ${znacky.entries.sortedBy { it.key }.joinToString(" ") { "${it.key}=${it.value}" }}\n")
            }
            // jeden řádek `ucastnik` na hráče; účastníci s prázdným jménem se přeskakují
            var vzorkoveIndexy = 0
            ucastnici.forEach { u ->
                val jmeno = u.jmeno.replace("|", " ").replace("\n", " ").trim()
                if (jmeno.isEmpty()) return@forEach
                val hrac = u.hrac?.let { " hr=${it.first}${it.second}" }.orEmpty()
                append("ucastnik $jmeno|${u.hodnoty.zapis()}$hrac\n")
                if (u.vzorky.isNotEmpty()) {
                    // index odkazuje na pořadí zapsaných řádků `ucastnik`
                    append("vzorky $vzorkoveIndexy ${PrubehTepu.zapis(u.vzorky)}\n")
                }
                // The counter advances only for participants that were actually written, so a
                // `vzorky` index always matches the position of its `ucastnik` line.
                vzorkoveIndexy++
            }
        }

    /** Obnovení ze zápisu; `null` = neznámý/poškozený deník. */
    fun cti(text: String): Obnoveno? {
        // Trimming first lets leading or trailing blank lines pass the version check.
        val radky = text.trim().lines()
        if (radky.firstOrNull()?.trim() != VERZE) return null
        return try {
            // Each later line maps from its first word to the rest of the line. A repeated key
            // keeps only its last line, which is why teams and participants are read from the raw
            // lines instead.
            val klic = radky.drop(1).associate { it.substringBefore(' ') to it.substringAfter(' ', "") }
            // `getValue` throws when a required line is missing, and the catch below turns that
            // into a null result.
            val pravidla = ctiPravidla(klic.getValue("pravidla"))
            // Both `tym` lines share one key, so `ctiTym` searches all lines by team id instead of
            // using the map value.
            val tymy = Tymy(
                ctiTym(klic.getValue("tym"), radky, "A"),
                ctiTym(klic.getValue("tym"), radky, "B"),
            )
            val podani = ctiPodani(klic.getValue("podani"))
            val prvni = ctiPrvniHrace(klic["prvni"])
            // A missing or blank language falls back to "cs", the same default as `Vychozi`.
            val jazyk = klic["jazyk"]?.trim()?.takeIf { it.isNotBlank() } ?: "cs"
            val sdileni = ctiSdileni(klic["sdileni"])
            val kolo = ctiKolo(klic["kolo"])
            val rozpis = ctiRozpis(klic["rozpis"])
            val turnaj = klic["turnaj"]?.trim()?.takeIf { it.isNotBlank() }
            val klub = klic["klub"]?.trim()?.takeIf { Souhlasy.platneId(it) }
            val vpravo = ctiPrvniHrace(klic["vpravo"])
            // The `ja` line uses the same `team=index` syntax as `prvni`, and only its first entry
            // is kept.
            val ja = ctiPrvniHrace(klic["ja"]).entries.firstOrNull()?.toPair()
            val vychozi = Vychozi(pravidla, tymy, podani, prvni, sdileni, jazyk, kolo, rozpis, turnaj, klub, vpravo, ja)
            // The replay starts from the rebuilt starting state, so the restored match depends on
            // the rules and teams parsed above.
            var zapas: Zapas =
                Engine.zaloz(vychozi.pravidla, vychozi.tymy, vychozi.podani, vychozi.prvniHraci)
            // záznam se přehraje tah po tahu; neznámý nebo odmítnutý tah = poškozený deník
            for (z in (klic["tahy"] ?: "").trim()) {
                // This `return null` leaves `cti` itself and discards the whole journal.
                val tah = tah(z) ?: return null
                val v = Engine.proved(zapas, tah)
                if (v !is Vysledek.Prijato) return null
                zapas = v.zapas
            }
            // The replayed move count is passed along so the times can be checked against the
            // moves actually restored.
            val casy = ctiCasy(klic["casy"], zapas.zaznam.size)
            val seance = ctiSeance(klic["seance"])
            val znacky = ctiZnacky(klic["znacky"])
            Obnoveno(zapas, vychozi, casy, seance, znacky, ctiUcastniky(radky))
        } catch (e: Exception) {
            // Missing keys, bad enum names and bad numbers all throw inside the block, and every
            // one of them ends here.
            null // poškozený deník = „není co obnovit“, ne pád
        }
    }

    /** Tah jako jeden znak záznamu `tahy`. */
    private fun znak(tah: Tah): String =
        when (tah) {
            is Tah.Bod -> if (tah.tym == TymId.A) "A" else "B"
            // Capital letters mark points, undo and ending the match. Lower-case letters mark
            // choices, time-up and side swaps.
            Tah.Zpet -> "Z"
            Tah.UkoncitZapas -> "K"
            is Tah.ZvolPodavajiciho ->
                when {
                    // Player index 0 maps to p or r, and any other index maps to q or s, which
                    // `tah` reads back as index 1.
                    tah.tym == TymId.A && tah.hrac == 0 -> "p"
                    tah.tym == TymId.A -> "q"
                    tah.hrac == 0 -> "r"
                    else -> "s"
                }
            is Tah.ZvolTieBreak -> if (tah.tieBreak) "t" else "d"
            // Each character here must have a matching case in `tah`, or a saved match will fail
            // to restore.
            Tah.KonecCasu -> "c"
            is Tah.ProhodStranyHracu -> if (tah.tym == TymId.A) "x" else "y"
        }

    /** Znak záznamu zpět na tah; `null` = neznámý znak. */
    private fun tah(z: Char): Tah? =
        when (z) {
            'A' -> Tah.Bod(TymId.A)
            'B' -> Tah.Bod(TymId.B)
            'K' -> Tah.UkoncitZapas
            'Z' -> Tah.Zpet
            'c' -> Tah.KonecCasu
            'd' -> Tah.ZvolTieBreak(false)
            'x' -> Tah.ProhodStranyHracu(TymId.A)
            'y' -> Tah.ProhodStranyHracu(TymId.B)
            'p' -> Tah.ZvolPodavajiciho(TymId.A, 0)
            'q' -> Tah.ZvolPodavajiciho(TymId.A, 1)
            'r' -> Tah.ZvolPodavajiciho(TymId.B, 0)
            's' -> Tah.ZvolPodavajiciho(TymId.B, 1)
            't' -> Tah.ZvolTieBreak(true)
            else -> null
        }

    /** Řádek `pravidla`; chybějící volitelné položky dostanou výchozí hodnoty. */
    private fun ctiPravidla(radek: String): Pravidla {
        // The line is split into `key=value` tokens, and tokens with no `=` or an empty value are
        // dropped.
        val pary =
            radek.split(' ').mapNotNull { s ->
                val k = s.substringBefore('=')
                val v = s.substringAfter('=', "")
                if (v.isEmpty()) null else k to v
            }.toMap()
        // Keys without defaults must be present and valid, or `getValue` or `valueOf` throws. The
        // others default to KLASICKY, 24, 4, false and 0; `toBoolean` on a missing value gives
        // false.
        return Pravidla(
            Shoda.valueOf(pary.getValue("shoda")),
            pary.getValue("sety").toInt(),
            pary.getValue("stb").toBoolean(),
            pary.getValue("tb").toInt(),
            pary.getValue("stbdo").toInt(),
            ProhazovaniStran.valueOf(pary.getValue("strany")),
            pary["format"]?.let { Format.valueOf(it) } ?: Format.KLASICKY,
            pary["amdo"]?.toIntOrNull() ?: 24,
            pary["ampo"]?.toIntOrNull() ?: 4,
            pary["volba"].toBoolean(),
            pary["tbdotaz"].toBoolean(),
            pary["volnesety"].toBoolean(),
            pary["nacas"]?.toIntOrNull() ?: 0,
        )
    }

    /** Řádek `tym <id> <barva> <hráči oddělení |>`; hledá se mezi všemi řádky. */
    private fun ctiTym(
        prvni: String,
        radky: List<String>,
        id: String,
    ): Tym {
        // `first` throws when the team's line is absent, which `cti` turns into null.
        val zbytek = radky.first { it.startsWith("tym $id ") }.removePrefix("tym $id ")
        return Tym(
            Barva.valueOf(zbytek.substringBefore(' ')),
            zbytek.substringAfter(' ').split("|").filter { it.isNotBlank() },
        )
    }

    /**
     * The line has the form "<team> <player index>", for example "A 0".
     */
    private fun ctiPodani(radek: String): Podani {
        val casti = radek.trim().split(' ')
        // A missing second part or a non-numeric index throws, and `cti` turns that into null.
        return Podani(TymId.valueOf(casti[0]), casti[1].toInt())
    }
}

/** Parsery řádků uloženého stavu. */

/**
 * Řádek prvních podávajících: "A=1 B=0". Chybějící nebo prázdný řádek → prázdná mapa.
 */
internal fun ctiPrvniHrace(radek: String?): Map<TymId, Int> {
    if (radek.isNullOrBlank()) return emptyMap()
    return radek.trim().split(' ').mapNotNull { s ->
        val k = s.substringBefore('=')
        val v = s.substringAfter('=', "").toIntOrNull() ?: return@mapNotNull null
        runCatching { TymId.valueOf(k) }.getOrNull()?.let { it to v }
    }.toMap()
}

/** Účastníci: řádky `ucastnik <přezdívka>|<hodnoty>`, k nim průběh tepu z doplňkových řádků podle pořadí účastníka. */
internal fun ctiUcastniky(radky: List<String>): List<Ucastnik> {
    val vzorkyPodleIndexu = radky.filter { it.startsWith("vzorky ") }
        .mapNotNull { dr ->
            val od = dr.removePrefix("vzorky ")
            val idx = od.substringBefore(" ").toIntOrNull() ?: return@mapNotNull null
            idx to PrubehTepu.cti(od.substringAfter(" ", ""))
        }.toMap()
    return radky.filter { it.startsWith("ucastnik ") }.mapIndexedNotNull { idx, r ->
        val o = r.removePrefix("ucastnik ")
        val nick = o.substringBefore("|", "").trim()
        val hodnoty = Hodnoty.cti(o.substringAfter("|", "")) ?: return@mapIndexedNotNull null
        if (nick.isEmpty()) return@mapIndexedNotNull null
        Ucastnik(nick, hodnoty, vzorkyPodleIndexu[idx] ?: emptyList(), a1ZeSouboru(o.substringAfter("|", "")))
    }
}

/** Dvouznakový token: tým a číslo, např. "A1". */
private fun a1ZeSouboru(radek: String): Pair<TymId, Int>? =
    radek.split(" ").firstOrNull { it.startsWith("hr=") }?.removePrefix("hr=")
        ?.takeIf { it.length == 2 }
        ?.let { a1 ->
            val pod = runCatching { TymId.valueOf(a1.substring(0, 1)) }.getOrNull()
            val idx = a1.substring(1).toIntOrNull()
            if (pod != null && idx != null) pod to idx else null
        }

/** Rámec kola: "od do" → okno, nebo null (bez rámce). */
internal fun ctiKolo(radek: String?): Harmonogram.Okno? {
    if (radek == null) return null
    val cisla = radek.trim().split(' ').mapNotNull { it.toLongOrNull() }
    return if (cisla.size == 2 && cisla[1] > cisla[0]) Harmonogram.Okno(cisla[0], cisla[1]) else null
}

/**
 * Rozpis turnaje: "prvniKolo prestavkaMin"; záporná nebo nečíselná přestávka = neplatný řádek.
 */
internal fun ctiRozpis(radek: String?): Harmonogram.Rozpis? {
    if (radek == null) return null
    val t = radek.trim().split(' ')
    if (t.size != 2) return null
    val prvniKolo = t[0].toLongOrNull() ?: return null
    val prestavkaMin = t[1].toIntOrNull()?.takeIf { it >= 0 } ?: return null
    return Harmonogram.Rozpis(prvniKolo, prestavkaMin)
}

/** Řádek sdílení: páry `klic=hodnota` oddělené mezerou; nepřítomné klíče = defaulty, "-" = bez hodnoty. */
internal fun ctiSdileni(radek: String?): Ulozeni.Sdileni {
    if (radek.isNullOrBlank()) return Ulozeni.Sdileni()
    val m = radek.trim().split(' ')
        .mapNotNull { t ->
            val k = t.substringBefore('=')
            val v = t.substringAfter('=', "")
            if (v.isEmpty()) null else k to v
        }.toMap()
    fun mz(klic: String): String? = m[klic]?.takeIf { it != "-" }
    return Ulozeni.Sdileni(
        m["rezim"] ?: "ne",
        m["bezjmen"].toBoolean(),
        mz("id"), mz("klic"),
        m["poradi"]?.toIntOrNull() ?: 0,
        m["vsechna"].toBoolean(),
    )
}

/**
 * Časy tahů uložené jako rozdíly → kumulativní časy; počet musí sedět s počtem tahů.
 */
internal fun ctiCasy(radek: String?, pocetTahu: Int): List<Long> {
    if (radek.isNullOrBlank()) return emptyList()
    val rozdily = radek.trim().split(' ').mapNotNull { it.toLongOrNull() }
    if (rozdily.size != pocetTahu || rozdily.isEmpty()) return emptyList()   // rozbitý řádek = bez časů
    var acc = rozdily.first()
    return buildList(rozdily.size) {
        add(acc)
        for (d in rozdily.drop(1)) { acc += d; add(acc) }
    }
}

/**
 * Seance: řádek s indexy oddělenými mezerou; nečíselné a záporné hodnoty se vynechávají.
 */
internal fun ctiSeance(radek: String?): Set<Int> {
    if (radek.isNullOrBlank()) return emptySet()
    return radek.trim().split(' ')
        .mapNotNull { it.toIntOrNull() }
        .filter { it >= 0 }
        .toSet()
}

/**
 * Značky zápisů: páry `cislo=text`. První `=` odděluje id od textu.
 */
internal fun ctiZnacky(radek: String?): Map<Int, String> {
    if (radek.isNullOrBlank()) return emptyMap()
    val out = LinkedHashMap<Int, String>()
    for (t in radek.trim().split(' ')) {
        val id = t.substringBefore('=', "").toIntOrNull() ?: continue
        val text = t.substringAfter('=', "").trim()
        if (id >= 0 && text.isNotEmpty()) out[id] = text
    }
    return out
}
