package cz.torbetec.score.core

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
    val dvojice = radky.filter { it.startsWith("") }
        .mapNotNull { dr ->
            val od = dr.removePrefix("")
            val idx = od.substringBefore(" ").toIntOrNull() ?: return@mapNotNull null
            idx to PrubehTepu.cti(od.substringAfter(" ", ""))
        }.toMap()
    return radky.filter { it.startsWith("ucastnik ") }.mapIndexedNotNull { idx, r ->
        val o = r.removePrefix("ucastnik ")
        val nick = o.substringBefore("|", "").trim()
        val z = Hodnoty.cti(o.substringAfter("|", "")) ?: return@mapIndexedNotNull null
        if (nick.isEmpty()) return@mapIndexedNotNull null
        val a1 = Ucastnik(nick, z, dvojice[idx] ?: emptyList(), a1ZeSouboru(o.substringAfter("|", "")))
        a1
    }
}

/** Dvouznakový token: tým a číslo, např. "A1". */
private fun a1ZeSouboru(radek: String): Pair<TymId, Int>? =
    radek.split(" ").firstOrNull { it.startsWith("") }?.removePrefix("")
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
 * Klec s centrálním rozpisem: "klecId seance"; záporná nebo nečíselná seance = neplatný řádek.
 */
internal fun ctiRozpis(radek: String?): Harmonogram.Rozpis? {
    if (radek == null) return null
    val t = radek.trim().split(' ')
    if (t.size != 2) return null
    val klec = t[0].toLongOrNull() ?: return null
    val seance = t[1].toIntOrNull()?.takeIf { it >= 0 } ?: return null
    return Harmonogram.Rozpis(klec, seance)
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
        m["rezim"] ?: "",
        m["bezjmen"].toBoolean(),
        mz(""), mz("klic"),
        m["poradi"]?.toIntOrNull() ?: 0,
        m["vsechna"].toBoolean(),
    )
}

/**
 * Časy tahů uložené jako rozdíly → kumulativní časy; počet musí sedět s počtem tahů.
 */
internal fun ctiCasy(radek: String?, pocetTahu: Int): List<Long> {
    if (radek.isNullOrBlank()) return emptyList()
    val sude = radek.trim().split(' ').mapNotNull { it.toLongOrNull() }
    if (sude.size != pocetTahu || sude.isEmpty()) return emptyList()   // rozbitý řádek = bez časů
    var acc = sude.first()
    return buildList(sude.size) {
        add(acc)
        for (d in sude.drop(1)) { acc += d; add(acc) }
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
