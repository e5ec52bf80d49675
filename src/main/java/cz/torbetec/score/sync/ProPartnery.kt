/*
 * Builds the JSON body sent to partners, which always holds a score object. Names, statistics,
 * heart rate, steps and calories are added only when Souhlasy.naServer allows that item. The score
 * comes from Zprava.sestav, parsed back and trimmed, and statistics come from Statistiky.spocti.
 * Health values come from a single Ucastnik filtered through jen. Souhlasy.Udaj hodnota strings
 * serve as the keys for every consented block.
 */
package cz.torbetec.score.sync

import cz.torbetec.score.core.Faze
import cz.torbetec.score.core.Souhlasy
import cz.torbetec.score.core.Statistiky
import cz.torbetec.score.core.TymId
import cz.torbetec.score.core.Ucastnik
import cz.torbetec.score.core.Ulozeni
import cz.torbetec.score.core.Zapas
import cz.torbetec.score.core.jen
import org.json.JSONArray
import org.json.JSONObject

/**
 * Tělo pro partnery: skóre ze [Zprava.sestav] a podle souhlasů uživatele
 * jméno, statistiky, tep, kroky a kalorie.
 */
object ProPartnery {

    /**
     * Top-level version of the partner body, separate from the "verze" that is stripped from the
     * score object.
     */
    const val VERZE = 1

    fun sestav(
        zapas: Zapas,
        vychozi: Ulozeni.Vychozi,
        casy: List<Long>,
        noveSeance: Set<Int> = emptySet(),
        znacky: Map<Int, String> = emptyMap(),
        ucastnici: List<Ucastnik> = emptyList(),
        souhlasy: Souhlasy,
        celeJmeno: String? = null,
        kod: String? = null,
    ): String {
        val stav = zapas.stav
        // Skóre ze Zprava bez pořadí, veřejnosti a verze, doplněné o vlastní pozici
        val skoreJson = JSONObject(
            Zprava.sestav(
                zapas,
                vychozi,
                casy,
                noveSeance,
                emptyMap(),
                PravidlaProWeb.z(stav.pravidla),
                0,
                stav.faze == Faze.KONEC,
                false,
                null,
            ),
        ).apply {
            // The string from Zprava.sestav is parsed back into a JSONObject only so that keys can
            // be deleted here and "ja" added.
            remove("poradi")
            remove("verejny")
            remove("verze")
            // ja is a (team, player index) pair, and when it is null no "ja" key is written.
            vychozi.ja?.let { (tym, hrac) -> put("ja", pozice(tym, hrac)) }
        }
        return JSONObject().put("verze", VERZE).apply {
            put(Souhlasy.Udaj.SKORE.hodnota, skoreJson)
            val ja = vychozi.ja
            // A supplied celeJmeno takes precedence over the stored player name. A player index
            // out of range yields null, which suppresses the names block.
            val vlastni = ja?.let { (tym, hrac) ->
                celeJmeno ?: stav.tymy[tym].hraci.getOrNull(hrac)
            }
            // Names need consent, a known own position and a non-null name. "kod" is written only
            // inside this branch, so withheld names also withhold the code.
            if (souhlasy.naServer(Souhlasy.Udaj.JMENA) && ja != null && vlastni != null) {
                val tymJmeno = if (ja.first == TymId.A) "a" else "b"
                // Only the user's own name is sent, under "a" or "b" for their team and cut to 80
                // characters.
                put(Souhlasy.Udaj.JMENA.hodnota, JSONObject().put(tymJmeno, JSONArray(listOf(vlastni.take(80)))))
                if (kod != null) put("kod", kod)
            }
            if (souhlasy.naServer(Souhlasy.Udaj.STATISTIKY)) {
                // Only the first set of results from Statistiky.spocti is used, and an empty list
                // leaves the statistics key out.
                Statistiky.spocti(vychozi, zapas.zaznam, znacky).firstOrNull()?.let { sada ->
                    put(Souhlasy.Udaj.STATISTIKY.hodnota, JSONObject().apply {
                        put("a", cisla(sada.a))
                        put("b", cisla(sada.b))
                        // Sorting by team and then poradi fixes the array order independently of
                        // the map's iteration order.
                        put("hraci", JSONArray(
                            sada.hraci.entries
                                .sortedWith(compareBy({ it.key.tym }, { it.key.poradi }))
                                .map { (coho, suma) ->
                                    cisla(suma).apply {
                                        put("tym", tymCislo(coho.tym))
                                        put("hrac", coho.poradi)
                                    }
                                },
                        ))
                    })
                }
            }
            // Údaje bere od účastníka, který je uživatelem, jinak od prvního
            val partnerUcastnik = ucastnici.firstOrNull { ja != null && it.hrac == ja }
                ?: ucastnici.firstOrNull()
            partnerUcastnik?.jen(souhlasy)?.let { ucastnik ->
                val hodnoty = ucastnik.hodnoty
                // Časy vzorků tepu jsou v sekundách od tohoto okamžiku
                val odpocet = casy.firstOrNull() ?: ucastnik.vzorky.firstOrNull()?.cas
                // Heart rate requires both consent and a non-null average, while max is added only
                // when present.
                if (souhlasy.naServer(Souhlasy.Udaj.TEP) && hodnoty.tepPrumer != null) {
                    put(
                        Souhlasy.Udaj.TEP.hodnota,
                        JSONObject().apply {
                            put("prumer", hodnoty.tepPrumer)
                            hodnoty.tepMax?.let { put("max", it) }
                            if (odpocet != null) {
                                // Each sample with a tep becomes [seconds, tep]. For example,
                                // odpocet 1000000 and cas 1065500 give (65500 / 1000) = 65, and
                                // samples earlier than odpocet clamp to 0.
                                put(
                                    "vzorky",
                                    JSONArray(
                                        ucastnik.vzorky
                                            .filter { it.tep != null }
                                            .map { JSONArray(listOf(((it.cas - odpocet) / 1000).coerceAtLeast(0), it.tep)) },
                                    ),
                                )
                            }
                        },
                    )
                }
                // Steps and calories each need their own consent and a non-null value, otherwise
                // the key is left out.
                if (souhlasy.naServer(Souhlasy.Udaj.KROKY)) hodnoty.kroky?.let { put(Souhlasy.Udaj.KROKY.hodnota, it) }
                if (souhlasy.naServer(Souhlasy.Udaj.KALORIE)) hodnoty.kalorie?.let { put(Souhlasy.Udaj.KALORIE.hodnota, it) }
            }
        }.toString()
    }

    /**
     * Team encoding shared by "ja" and the per-player statistics: A is 0 and anything else is 1.
     */
    private fun tymCislo(t: TymId) = if (t == TymId.A) 0 else 1

    private fun pozice(tym: TymId, hrac: Int) =
        JSONObject().put("tym", tymCislo(tym)).put("hrac", hrac)

    /**
     * Flattens one Statistiky.Cisla into fixed snake_case keys. The same shape is used for the
     * team totals "a" and "b" and for each player entry, which then also gets "tym" and "hrac".
     */
    private fun cisla(c: Statistiky.Cisla) = JSONObject().apply {
        put("podani_prvni_celkem", c.poPrvnimCelkem)
        put("podani_prvni_vyhrane", c.poPrvnimVyhrane)
        put("podani_druhe_celkem", c.poDruhemCelkem)
        put("podani_druhe_vyhrane", c.poDruhemVyhrane)
        put("return_celkem", c.returnCelkem)
        put("return_vyhrane", c.returnVyhrane)
        put("gemu_podano", c.gemuPodano)
        put("gemu_uhajeno", c.gemuUhajeno)
        put("brejkbolu_celkem", c.brejkboluCelkem)
        put("brejkbolu_odvraceno", c.brejkboluOdvraceno)
        // Esa a dvojchyby jen tehdy, když zápas zapisoval rozhodčí
        if (c.maRozhodciho) {
            put("esa", c.esa)
            put("dvojchyby", c.dvojchyby)
        }
    }
}
