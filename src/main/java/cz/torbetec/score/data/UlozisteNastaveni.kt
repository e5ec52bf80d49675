/*
 * Stores match settings, a player profile and a sharing web address in one Preferences DataStore,
 * reached through context.nastaveniStore. Each read takes one snapshot with data.first() and maps
 * its keys into a data class. Each write runs inside a single edit, so all fields of one save are
 * applied together. Settings count as absent until they have been saved at least once, and keys
 * added later fall back to defaults when an older store lacks them.
 */
package cz.torbetec.score.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import cz.torbetec.score.core.Harmonogram
import kotlinx.coroutines.flow.first

class UlozisteNastaveni(private val context: Context) {

    /**
     * Missing values for the fields with defaults, and for sdileniRezim and sdileniBezJmen, are
     * filled in by nacti. Any other missing key makes nacti return null.
     */
    data class Nastaveni(
        val format: String,
        val jazykHlasu: String,
        val shoda: String,
        val viteznychSetu: Int,
        val superTieBreak: Boolean,
        val prohazovaniStran: String,
        val americanoDo: Int,
        val americanoPodaniPo: Int,
        val barvaA: String,
        val barvaB: String,
        val sdileniRezim: String,
        val sdileniBezJmen: Boolean,
        val rozhodci: Boolean = false,
        val naCasMinut: Int = 0,
        val prestavkaMinut: Int = Harmonogram.VYCHOZI_PRESTAVKA_MIN,
        val prvniKolo: Long = 0L,
        val klub: String? = null
    )

    /** Profil hráče. */
    data class Profil(
        val jmeno: String = "",
        val prijmeni: String = "",
        val kod: String = ""
    ) {
        /**
         * Yields the full name or null. For example, jmeno "X" with an empty prijmeni gives "X ",
         * which trims to "X". Two empty parts give " ", which trims to blank and so yields null.
         */
        val cele: String? get() = "$jmeno $prijmeni".trim().takeIf { it.isNotBlank() }
    }

    /**
     * Missing keys become empty strings, so a profile that was never saved reads back as Profil()
     * with cele equal to null.
     */
    suspend fun profil(): Profil {
        val p = context.nastaveniStore.data.first()
        return Profil(
            jmeno = p[PROFIL_JMENO].orEmpty(),
            prijmeni = p[PROFIL_PRIJMENI].orEmpty(),
            kod = p[PROFIL_KOD].orEmpty()
        )
    }

    /**
     * Writes all three keys every time, so an empty field overwrites any earlier value instead of
     * keeping it.
     */
    suspend fun ulozProfil(p: Profil) {
        context.nastaveniStore.edit { e ->
            e[PROFIL_JMENO] = p.jmeno
            e[PROFIL_PRIJMENI] = p.prijmeni
            e[PROFIL_KOD] = p.kod
        }
    }

    /**
     * Each "?: return null" exits nacti itself, not just the argument expression. A store with
     * only some required keys is therefore treated the same as one that was never set.
     */
    suspend fun nacti(): Nastaveni? {
        val p = context.nastaveniStore.data.first()
        // Bez formátu = ještě nikdy nenastaveno.
        val format = p[FORMAT] ?: return null
        // The defaults used here (sharing "ne", false, 0, 2, 0L) match the data class defaults
        // where those exist.
        return Nastaveni(
            format = format,
            jazykHlasu = p[JAZYK] ?: return null,
            shoda = p[SHODA] ?: return null,
            viteznychSetu = p[SETY] ?: return null,
            superTieBreak = p[STB] ?: return null,
            prohazovaniStran = p[STRANY] ?: return null,
            americanoDo = p[AM_DO] ?: return null,
            americanoPodaniPo = p[AM_PO] ?: return null,
            barvaA = p[BARVA_A] ?: return null,
            barvaB = p[BARVA_B] ?: return null,
            sdileniRezim = p[SD_REZIM] ?: "ne",
            sdileniBezJmen = p[SD_BEZ_JMEN] ?: false,
            rozhodci = p[ROZHODCI] ?: false,
            naCasMinut = p[NA_CAS] ?: 0,
            prestavkaMinut = p[PRESTAVKA] ?: Harmonogram.VYCHOZI_PRESTAVKA_MIN,
            prvniKolo = p[PRVNI_KOLO] ?: 0L,
            klub = p[KLUB]?.takeIf { it.isNotBlank() }
        )
    }

    suspend fun uloz(n: Nastaveni) {
        context.nastaveniStore.edit { e ->
            e[FORMAT] = n.format
            e[JAZYK] = n.jazykHlasu
            e[SHODA] = n.shoda
            e[SETY] = n.viteznychSetu
            e[STB] = n.superTieBreak
            e[STRANY] = n.prohazovaniStran
            e[AM_DO] = n.americanoDo
            e[AM_PO] = n.americanoPodaniPo
            e[BARVA_A] = n.barvaA
            e[BARVA_B] = n.barvaB
            e[SD_REZIM] = n.sdileniRezim
            e[SD_BEZ_JMEN] = n.sdileniBezJmen
            e[ROZHODCI] = n.rozhodci
            e[NA_CAS] = n.naCasMinut
            e[PRESTAVKA] = n.prestavkaMinut
            e[PRVNI_KOLO] = n.prvniKolo
            // A null klub is stored as an empty string, and nacti turns blank back into null
            // through takeIf.
            e[KLUB] = n.klub ?: ""
        }
    }

    /**
     * Adresa webu pro sdílení odkazu — uložená adresa, jinak výchozí.
     */
    suspend fun adresaWebu(): String {
        // If no address was ever saved, the default is returned.
        val ulozena = context.nastaveniStore.data.first()[ADRESA]
            ?: return "https://score-site.example"
        // This replacement happens only on read; the stored value is not rewritten.
        if (ulozena == "https://old-score-site.example") {
            return "https://score-site.example"   // stará výchozí adresa se nahradí výchozí
        }
        return ulozena
    }

    suspend fun ulozAdresuWebu(adresa: String) {
        // Trims whitespace and then every trailing slash, so " a// " is stored as "a". The
        // comparison in adresaWebu therefore sees the trimmed form.
        context.nastaveniStore.edit { it[ADRESA] = adresa.trim().trimEnd('/') }
    }

    /**
     * These key names identify values already on disk. If a name is changed, values stored under
     * the old name are no longer read.
     */
    private companion object {
        val PROFIL_JMENO = stringPreferencesKey("profil_jmeno")
        val PROFIL_PRIJMENI = stringPreferencesKey("profil_prijmeni")
        val PROFIL_KOD = stringPreferencesKey("profil_kod")
        val FORMAT = stringPreferencesKey("n_format")
        val JAZYK = stringPreferencesKey("n_jazyk")
        val SHODA = stringPreferencesKey("n_shoda")
        val SETY = intPreferencesKey("n_sety")
        val STB = booleanPreferencesKey("n_stb")
        val STRANY = stringPreferencesKey("n_strany")
        val AM_DO = intPreferencesKey("n_amdo")
        val AM_PO = intPreferencesKey("n_ampo")
        val BARVA_A = stringPreferencesKey("n_barvaa")
        val BARVA_B = stringPreferencesKey("n_barvab")
        val SD_REZIM = stringPreferencesKey("n_sdrezim")
        val SD_BEZ_JMEN = booleanPreferencesKey("n_sdbezjmen")
        val ROZHODCI = booleanPreferencesKey("n_rozhodci")
        val NA_CAS = intPreferencesKey("n_nacas")
        val PRESTAVKA = intPreferencesKey("n_prestavka")
        val PRVNI_KOLO = longPreferencesKey("n_prvnikolo")
        val KLUB = stringPreferencesKey("n_klub")
        val ADRESA = stringPreferencesKey("n_adresa")
    }
}
