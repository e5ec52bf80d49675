/*
 * Builds a compact JSON snapshot of the current match state from Zapas.stav and returns it as a
 * string. sestav writes the top-level fields in one pass and delegates each team's object to
 * sestavTym, which reads the team's colour and, when names are supplied, the matching player list.
 */
package cz.torbetec.score.sync

import cz.torbetec.score.core.Faze
import cz.torbetec.score.core.StavZapasu
import cz.torbetec.score.core.TextBodu
import cz.torbetec.score.core.TymId
import cz.torbetec.score.core.Zapas
import org.json.JSONArray
import org.json.JSONObject

/**
 * Okénko — zkrácený stav zápasu jako JSON: týmy, dohrané sety (nejvýš sedm), gemy,
 * body, kdo podává, formát a zda je dohráno.
 */
object Okenko {

    /**
     * Written as the "verze" field of every snapshot.
     */
    const val VERZE = 1

    /**
     * Projekce stavu zápasu do Okénka. [jmena] jsou jména hráčů týmů A a B;
     * každé jméno se zkrátí na 40 znaků.
     */
    fun sestav(
        zapas: Zapas,
        zalozen: Long,
        jmena: Pair<List<String>, List<String>>?,
    ): String {
        val stav = zapas.stav
        return JSONObject().apply {
            put("verze", VERZE)
            put("zalozen", zalozen)
            put("tymy", JSONArray(listOf(
                sestavTym(stav, jmena, TymId.A),
                sestavTym(stav, jmena, TymId.B),
            )))
            // Each finished set becomes a two-element array [a, b] from the set's game counts, and
            // anything past the seventh set is dropped.
            put("sety", JSONArray(stav.dohraneSety.take(7).map { JSONArray(listOf(it.a, it.b)) }))
            put("gemy", JSONArray(listOf(stav.gemy.a, stav.gemy.b)))
            put("body", JSONArray(listOf(
                TextBodu.pro(stav, TymId.A),
                TextBodu.pro(stav, TymId.B),
            )))
            // Team A serving gives 0, and any other team gives 1.
            put("podava", if (stav.podani.tym == TymId.A) 0 else 1)
            put("format", stav.pravidla.format.name)
            put("dohrano", stav.faze == Faze.KONEC)
        }.toString()
    }

    private fun sestavTym(
        stav: StavZapasu,
        jmena: Pair<List<String>, List<String>>?,
        id: TymId,
    ): JSONObject = JSONObject().apply {
        put("barva", stav.tymy[id].barva.name)
        // When jmena is null, neither team gets a "hraci" key, so its object holds only "barva".
        val hraci = if (id == TymId.A) jmena?.first else jmena?.second
        if (hraci != null) put("hraci", JSONArray(hraci.map { it.take(40) }))
    }
}
