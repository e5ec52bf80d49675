/*
 * Turns a match's game breakdown and timings into org.json structures. Both functions pass the
 * same initial state, match record, timestamps and new-session indices to a core calculator, then
 * copy its results field by field. Optional values are written only when present, so readers of
 * this JSON must treat those keys as possibly absent.
 */
package cz.torbetec.score.sync

import cz.torbetec.score.core.Casy
import cz.torbetec.score.core.Rozpis
import cz.torbetec.score.core.Ulozeni
import cz.torbetec.score.core.Zapas
import org.json.JSONArray
import org.json.JSONObject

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
