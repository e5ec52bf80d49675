/*
 * Turns a Zapas, its Ulozeni.Vychozi start data and the step times into one JSON string, which
 * Vysilac then carries to the web. sestav writes the header fields and hands each section to a
 * private builder: rules, teams, current score, point history, game breakdown, times and, when
 * allowed, referee statistics. Team A is always index 0 and team B index 1, the same convention
 * used for the serving side and the point history. Nothing is kept between calls.
 */
package cz.torbetec.score.sync

import cz.torbetec.score.core.Barva
import cz.torbetec.score.core.Casy
import cz.torbetec.score.core.Faze
import cz.torbetec.score.core.Rozhodci
import cz.torbetec.score.core.Rozpis
import cz.torbetec.score.core.StavZapasu
import cz.torbetec.score.core.Tah
import cz.torbetec.score.core.TymId
import cz.torbetec.score.core.Ulozeni

import cz.torbetec.score.core.Zapas
import org.json.JSONArray
import org.json.JSONObject

/**
 * Skládání JSONu pro web — čistě z hotového [Zapas]. Nic nového nepočítá, jen převádí
 * na formát pro webovou stránku.
 *
 * Sama NEPOSÍLÁ nic a nedrží žádný stav vysílání — tím se zabývá [Vysilac].
 */
object Zprava {
    /** Nejvýš tolik posledních bodů se pošle v průběhu. */
    private const val MAX_PRUBEH = 1000

    /**
     * Sestaví celou zprávu. Statistiky rozhodčího se přidají jen tehdy, když [jmena]
     * odpovídají hráčům obou týmů.
     */
    fun sestav(
        zapas: Zapas,
        vychozi: Ulozeni.Vychozi,
        casy: List<Long>,
        noveSeance: Set<Int> = emptySet(),
        znackyRozhodciho: Map<Int, String> = emptyMap(),
        pravidla: PravidlaProWeb,
        poradi: Int,
        ukonceno: Boolean,
        verejny: Boolean = true,
        jmena: Pair<List<String>, List<String>>?,
    ): String {
        val stav = zapas.stav
        val j = JSONObject()
        j.put("verze", 1)
        j.put("poradi", poradi)
        j.put("ukonceno", ukonceno)
        j.put("verejny", verejny)
        // The tournament match id is written only when it is set; otherwise the key is left out.
        vychozi.turnajovyZapas?.let { j.put("turnajovy_zapas_id", it) }
        j.put("pravidla", pravidlaJson(pravidla))
        j.put("tymy", tymyJson(stav, jmena))
        j.put("stav", stavJson(stav))
        j.put("prubeh", prubehJson(zapas))
        j.put("gemy_prubeh", rozpisJson(zapas, vychozi, casy, noveSeance))
        j.put("casy", casyJson(zapas, vychozi, casy, noveSeance))
        // Kotlin list equality compares elements in order, so statistics need the given names to
        // match both rosters exactly and in the same order. A swapped pair or a renamed player
        // drops them, and so does an empty result from Rozhodci.spocti.
        if (jmena?.first == stav.tymy.a.hraci &&
            jmena?.second == stav.tymy.b.hraci)
            Rozhodci.spocti(vychozi, zapas.zaznam, znackyRozhodciho)
                .takeIf { it.isNotEmpty() }?.let { j.put("statistiky", statistikyJson(it)) }
        return j.toString()
    }

    /**
     * Writes one object per player row, with first and second serve each split into total and won
     * counts.
     */
    private fun statistikyJson(radky: List<Rozhodci.Radek>) = JSONArray(radky.map { radek -> JSONObject().apply {
        put("hrac", radek.kdo); put("esa", radek.esa); put("dvojchyby", radek.dvojchyby)
        put("prvni_podani", JSONObject().apply { put("celkem", radek.prvniCelkem); put("vyhrane", radek.prvniVyhrane) })
        put("druhe_podani", JSONObject().apply { put("celkem", radek.druheCelkem); put("vyhrane", radek.druheVyhrane) })
    } })

    private fun pravidlaJson(p: PravidlaProWeb) = JSONObject().apply {
        put("shoda", p.shoda)
        put("viteznych_setu", p.viteznychSetu)
        put("rozhodujici_set", p.rozhodujiciSet)
        put("format", p.format)
    }

    private fun tymyJson(stav: StavZapasu, jmena: Pair<List<String>, List<String>>?) = JSONArray().apply {
        // With null jmena both teams are written without a hraci key.
        put(tymJson(stav, TymId.A, jmena?.first))
        put(tymJson(stav, TymId.B, jmena?.second))
    }

    // Jména hráčů se zkracují na 40 znaků; bez jmen se klíč "hraci" vynechá.
    private fun tymJson(stav: StavZapasu, id: TymId, hraci: List<String>?): JSONObject = JSONObject().apply {
        put("barva", nazevBarvy(stav.tymy[id].barva))
        if (hraci != null) put("hraci", JSONArray(hraci.map { it.take(40) }))
    }

    private fun stavJson(stav: StavZapasu) = JSONObject().apply {
        // Nejvýš sedm dohraných setů.
        put("sety", JSONArray(stav.dohraneSety.take(7).map { JSONArray(listOf(it.a, it.b)) }))
        put("gemy", JSONArray(listOf(stav.gemy.a, stav.gemy.b)))
        put("body", JSONArray(listOf(bodText(stav, TymId.A), bodText(stav, TymId.B))))            // 0/15/30/40/AD
        put("podava", JSONObject().apply {
            put("tym", if (stav.podani.tym == TymId.A) 0 else 1)  // která strana
            put("hrac", stav.podani.hrac)                         // který hráč v ní
        })
        put("faze", nazevFaze(stav.faze))
    }

    /**
     * Průběh bodů jako pole 0/1 (0 = tým A, 1 = B), nejvýš posledních [MAX_PRUBEH].
     */
    private fun prubehJson(zapas: Zapas): JSONArray {
        val pole = ArrayList<Int>()
        // Only Tah.Bod steps count; any other kind of step in the record is skipped.
        for (k in Casy.kroky(zapas.zaznam)) {
            val bod = k.tah as? Tah.Bod ?: continue
            pole.add(if (bod.tym == TymId.A) 0 else 1)
        }
        // takeLast keeps the newest points, so with 1 200 points the array holds points 201 to 1
        // 200.
        return JSONArray(if (pole.size > MAX_PRUBEH) pole.takeLast(MAX_PRUBEH) else pole)
    }

    /** Text bodů týmu; v gemu tenisově (0/15/30/40/AD), jinak prosté číslo. */
    private fun bodText(stav: StavZapasu, tym: TymId): String {
        // Outside a regular game, such as in a tie-break, the raw count is sent, e.g. "5".
        if (stav.faze != Faze.GEM) return stav.body[tym].toString()
        val my = stav.body[tym]
        val on = stav.body[tym.druhy]
        // From deuce on, both sides have at least three points. At 4 vs 3 the leader gets "AD" and
        // the other side "40"; at 3 vs 3 or 4 vs 4 both get "40".
        return if (my >= 3 && on >= 3) { if (my > on) "AD" else "40" }
               else when (my) { 0 -> "0"; 1 -> "15"; 2 -> "30"; else -> "40" }
    }

    /**
     * This when is exhaustive, so a new Barva value will not compile until it has a name here; the
     * same holds for Faze below.
     */
    private fun nazevBarvy(b: Barva) = when (b) {
        Barva.MODRA -> "modra"; Barva.CERVENA -> "cervena"; Barva.ZELENA -> "zelena"; Barva.ZLUTA -> "zluta"
        Barva.BILA -> "bila"; Barva.CERNA -> "cerna"
    }

    private fun nazevFaze(f: Faze) = when (f) {
        Faze.GEM -> "gem"; Faze.TIE_BREAK -> "tie_break"; Faze.SUPER_TIE_BREAK -> "super_tie_break"
        Faze.AMERICANO -> "americano"; Faze.KONEC -> "konec"
    }
}

/*
 * Turns a match's game breakdown and timings into org.json structures. Both functions pass the
 * same initial state, match record, timestamps and new-session indices to a core calculator, then
 * copy its results field by field. Optional values are written only when present, so readers of
 * this JSON must treat those keys as possibly absent.
 */
/** Rozpis gemů: kdo kdy podával a jak skóre doteklo (včetně značek). */
internal fun rozpisJson(
    zapas: Zapas,
    vychozi: Ulozeni.Vychozi,
    casy: List<Long>,
    noveSeance: Set<Int>,
): JSONArray {
    val gemy = Rozpis.sestav(vychozi, zapas.zaznam, casy, noveSeance)
    val pole = JSONArray()
    for (g in gemy) {
        val o = JSONObject()
        o.put("set", g.set)
        o.put("gem", g.gem)
        o.put("podava", g.podava)
        o.put("podava_hrac", g.podavaHrac)
        o.put("body", JSONArray(g.body))
        o.put("znacky", JSONArray(g.znacky))
        // Winner and score keys are left out entirely when null, rather than written as JSON null.
        g.vitez?.let { o.put("vitez", it.toInt()) }
        g.skore?.let { o.put("skore", it) }
        o.put("trvani_s", g.trvaniSekund)
        // The key appears only for tie-break games, so its absence means false.
        if (g.tieBreak) o.put("tie_break", true)
        // Body podání se posílají jen tehdy, když gem nějaké má; jeden seznam na bod.
        if (g.podavaBody.isNotEmpty()) {
            o.put("podava_body", JSONArray(g.podavaBody.map { JSONArray(it) }))
        }
        pole.put(o)
    }
    return pole
}

/** Celkové i setové časy. */
internal fun casyJson(
    zapas: Zapas,
    vychozi: Ulozeni.Vychozi,
    casy: List<Long>,
    noveSeance: Set<Int>,
): JSONObject {
    val c = Casy.spocti(vychozi, zapas.zaznam, casy, noveSeance)
    val o = JSONObject()
    o.put("celkem_s", c.celkemSekund)
    // Set durations keep the order the calculator returned them in.
    o.put("sety_s", JSONArray(c.setySekund))
    return o
}
