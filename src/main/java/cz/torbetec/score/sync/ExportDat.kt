/*
 * Builds a pretty-printed JSON export of what is held about the user. It contains the app version,
 * the creation time, an explanatory text, the optional account, the consents and every match
 * stored on the phone. It adds the server backup when that was fetched. If server data is missing
 * but an account exists, a note asking the user to retry takes its place. Without an account, the
 * server key is left out.
 */
package cz.torbetec.score.sync

import cz.torbetec.score.core.Souhlasy
import cz.torbetec.score.core.Ulozeni
import java.time.Instant
import org.json.JSONArray
import org.json.JSONObject

/**
 * Skládání exportu všech údajů o uživateli, co Skoretap drží — z telefonu
 * i ze serveru — ve strojově čitelném tvaru s popiskami.
 */
object ExportDat {

    const val VERZE = 1

    /**
     * Textový zápis zápasu pro export; ve sdílení se vynuluje [Ulozeni.Sdileni.klic].
     */
    fun zapasBezKlicu(o: Ulozeni.Obnoveno): String =
        Ulozeni.zapis(
            zapas = o.zapas,
            vychozi = o.vychozi.copy(
                sdileni = o.vychozi.sdileni.copy(klic = null)
            ),
            casy = o.casy,
            noveSeance = o.noveSeance,
            znacky = o.znacky,
            ucastnici = o.ucastnici
        )

    /**
     * @param vTelefonu zápasy v telefonu jako (id, čas založení v ms, záznam)
     * @param zeServeru stažená data ze serveru — nebo `null`, když se je načíst nepodařilo
     */
    fun sestav(
        ted: Long,
        verzeAplikace: String,
        souhlasy: Souhlasy,
        vTelefonu: List<Triple<String, Long, String>>,
        ucet: Ucet?,
        zeServeru: JSONObject?
    ): String {
        val koren = JSONObject()
        koren.put("verze", VERZE)
        koren.put("aplikace", "Skoretap $verzeAplikace")
        // Instant.toString gives an ISO-8601 UTC string, so the export does not depend on the
        // phone's time zone.
        koren.put("vytvoreno", Instant.ofEpochMilli(ted).toString())
        koren.put(
            "popis",
            "Všechny údaje, které o tobě Skoretap drží. telefon = uloženo v telefonu; server = záloha na serveru Skoretap. Zápasy jsou v textovém tvaru aplikace (řádek po řádku: pravidla, týmy, tahy, časy, tep z hodinek)."
        )

        ucet?.let { koren.put("ucet", JSONObject().put("email", it.email).put("jmeno", it.jmeno)) }
        val telefon = JSONObject().put("souhlasy", souhlasy.zapis())

        val telefonicky = ArrayList<JSONObject>(vTelefonu.size)
        // Each triple becomes one object, and the match record stays a single text string without
        // being parsed.
        for ((identita, zalozen, zapis) in vTelefonu) {
            telefonicky += JSONObject()
                .put("id", identita)
                .put("zalozen", Instant.ofEpochMilli(zalozen).toString())
                .put("zaznam", zapis)
        }
        koren.put("telefon", telefon.put("zapasy", JSONArray(telefonicky)))

        if (zeServeru != null) {
            koren.put("server", zeServeru)
        } else if (ucet != null) {
            koren.put(
                "server",
                JSONObject().put(
                    "nenacteno",
                    "Zálohu ze serveru se nepodařilo načíst (bez signálu?). V souboru je jen to, co je v telefonu. Stáhni data znovu."
                )
            )
        }

        // An indent of 2 spaces pretty-prints the JSON instead of putting it all on one line.
        return koren.toString(2)
    }

    data class Ucet(val email: String, val jmeno: String)
}
