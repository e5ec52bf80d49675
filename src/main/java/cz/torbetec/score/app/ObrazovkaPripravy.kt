/*
 * Collects every match setting the user can choose before a match starts, seeds each from saved
 * settings or from fixed defaults, and works out which player the user is. Every choice lives in
 * its own rememberSaveable state, so it survives recomposition and configuration changes. The
 * state is read again on each recomposition, so the derived values such as tymy, the time of the
 * first round and the user's position always follow the latest edits. The result is laid out in a
 * full-screen box on the pcCerna background.
 */
package cz.torbetec.score.app

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import cz.torbetec.score.command.Jazyk
import cz.torbetec.score.core.Barva
import cz.torbetec.score.core.Format
import cz.torbetec.score.core.Ja
import cz.torbetec.score.core.ProhazovaniStran
import cz.torbetec.score.core.Shoda
import cz.torbetec.score.core.Souhlasy
import cz.torbetec.score.core.Tym
import cz.torbetec.score.core.TymId
import cz.torbetec.score.core.Tymy
import cz.torbetec.score.core.Ulozeni
import cz.torbetec.score.data.UlozisteNastaveni
import cz.torbetec.score.data.UlozisteServeru
import cz.torbetec.score.data.UlozisteUctu

/**
 * Obrazovka přípravy zápasu: týmy, formát, čas a sdílení před jeho začátkem.
 * Výchozí hodnoty se berou z uloženého nastavení, jinak z pevných výchozích.
 */
@Composable
fun ObrazovkaPripravy(
    nastaveni: UlozisteNastaveni.Nastaveni?,
    adresaWebu: String,
    zmenAdresu: (String) -> Unit,
    ucet: UlozisteUctu.Ucet?,
    prihlas: suspend (String, String) -> String?,
    odhlas: () -> Unit,
    zacni: (Ulozeni.Vychozi) -> Unit,
    mojeZapasy: () -> Unit,
    onDalsiAkce: () -> Unit = {},
    serverUcet: UlozisteServeru.Ucet? = null,
    odesilaniZapnuto: Boolean = false,
    onVybratKlic: suspend (Activity) -> String? = { null },
    onZavritDialog: () -> Unit = {},
    nactiTajemstviZeServeru: suspend () -> String? = { null },
    souhlasy: Souhlasy = Souhlasy(),
    zmenSouhlas: (Boolean) -> Unit = {},
    zpozdSouhlasyZmena: () -> Unit = {},
    onOdeslani: () -> Unit = {},
    hraci: List<String> = emptyList(),
    zmenaJmen: (Boolean) -> Unit = {},
    zapasy: List<Pair<String, String>> = emptyList(),
    mujProfil: UlozisteNastaveni.Profil = UlozisteNastaveni.Profil(),
    ulozitProfil: (String, String) -> Unit = { _, _ -> },
    zavriOkno: (() -> Unit)? = null,
) {
    // Positions 0 and 1 of hraci go to team A and positions 2 and 3 to team B, and a missing entry
    // becomes an empty name. With two names, only team A is filled and both team B players start
    // empty.
    var hracA1 by rememberSaveable { mutableStateOf(hraci.getOrElse(0) { "" }) }
    var hracA2 by rememberSaveable { mutableStateOf(hraci.getOrElse(1) { "" }) }
    var hracB1 by rememberSaveable { mutableStateOf(hraci.getOrElse(2) { "" }) }
    var hracB2 by rememberSaveable { mutableStateOf(hraci.getOrElse(3) { "" }) }
    // Neplatný uložený název barvy se nahradí výchozí barvou.
    var barvaA by rememberSaveable {
        mutableStateOf(
            nastaveni?.barvaA?.let { runCatching { Barva.valueOf(it) }.getOrNull() } ?: Barva.MODRA
        )
    }
    var barvaB by rememberSaveable {
        mutableStateOf(
            nastaveni?.barvaB?.let { runCatching { Barva.valueOf(it) }.getOrNull() } ?: Barva.CERVENA
        )
    }
    var podavajiciTym by rememberSaveable { mutableStateOf(TymId.A) }
    var vybranyIndexA by rememberSaveable { mutableStateOf(0) }
    var vybranyIndexB by rememberSaveable { mutableStateOf(0) }
    var stranka by rememberSaveable { mutableStateOf(0) }
    var podstranka by rememberSaveable { mutableStateOf(0) }
    // The same fallback applies here and in the two enum states below, giving STAR_POINT,
    // PO_LICHYCH_GEMECH and VOLNE when the saved value is absent or unknown.
    var shoda by rememberSaveable {
        mutableStateOf(
            nastaveni?.shoda?.let { runCatching { Shoda.valueOf(it) }.getOrNull() } ?: Shoda.STAR_POINT
        )
    }
    // Without settings, a match starts with 2 winning sets.
    var viteznychSetu by rememberSaveable { mutableStateOf(nastaveni?.viteznychSetu ?: 2) }
    var prohazovaniStran by rememberSaveable {
        mutableStateOf(
            nastaveni?.prohazovaniStran?.let { runCatching { ProhazovaniStran.valueOf(it) }.getOrNull() }
                ?: ProhazovaniStran.PO_LICHYCH_GEMECH
        )
    }
    var superTieBreak by rememberSaveable { mutableStateOf(nastaveni?.superTieBreak ?: false) }
    var format by rememberSaveable {
        mutableStateOf(
            nastaveni?.format?.let { runCatching { Format.valueOf(it) }.getOrNull() } ?: Format.VOLNE
        )
    }
    // Both americano limits default to 24 and 4 when there are no settings.
    var americanoDo by rememberSaveable { mutableStateOf(nastaveni?.americanoDo ?: 24) }
    var americanoPodaniPo by rememberSaveable { mutableStateOf(nastaveni?.americanoPodaniPo ?: 4) }
    // Unlike most choices, this one is not read from settings and always starts as true.
    var vlastniRozpis by rememberSaveable { mutableStateOf(true) }
    var naCasMinut by rememberSaveable { mutableStateOf(nastaveni?.naCasMinut ?: 0) }
    // Because && binds tighter than ||, AMERICANO is always true, while VOLNE is true only with
    // vlastniRozpis false. The initial VOLNE with vlastniRozpis true therefore gives false.
    val americanoNeboVolne = format == Format.AMERICANO || format == Format.VOLNE && !vlastniRozpis
    // Uložený čas prvního kola platí jen pro dnešek.
    val prvniKolo = nastaveni?.prvniKolo?.takeIf { it > 0L && jeDnes(it) }
    var prestavkaMinut by rememberSaveable { mutableStateOf(nastaveni?.prestavkaMinut ?: 2) }
    // The first round counts as unset whenever no saved time for today exists.
    var bezPrvnihoKola by rememberSaveable { mutableStateOf(prvniKolo == null) }
    // Hour and minute come from the saved first-round time, or from the current clock when there
    // is none.
    var hodina by rememberSaveable { mutableStateOf(hodinaZ(prvniKolo ?: System.currentTimeMillis())) }
    var minuta by rememberSaveable { mutableStateOf(minutaZ(prvniKolo ?: System.currentTimeMillis())) }
    // This keeps the value after the today filter, so a time saved on an earlier day starts as
    // null.
    var prvniKoloCas by rememberSaveable { mutableStateOf(prvniKolo) }
    var jazykHlasu by rememberSaveable { mutableStateOf(nastaveni?.jazykHlasu ?: Jazyk.CS.kod) }
    var sdileniRezim by rememberSaveable { mutableStateOf(nastaveni?.sdileniRezim ?: "ne") }
    var sdileniBezJmen by rememberSaveable { mutableStateOf(nastaveni?.sdileniBezJmen ?: false) }
    var zobrazitTrasy by rememberSaveable { mutableStateOf(false) }
    // Comparing with true turns a missing setting into false.
    var rozhodci by rememberSaveable { mutableStateOf(nastaveni?.rozhodci == true) }
    var klub by rememberSaveable { mutableStateOf(nastaveni?.klub) }
    // The language is looked up from the code again on each recomposition, so it follows changes
    // to jazykHlasu.
    val jazyk = Jazyk.podleKodu(jazykHlasu)
    var zobrazitDialog by rememberSaveable { mutableStateOf(false) }
    val context = LocalContext.current
    // The colour names are passed to jmena together with each team's two player names.
    val nazevA = nazevBarvy(barvaA)
    val nazevB = nazevBarvy(barvaB)
    var vybranyHrac by rememberSaveable { mutableStateOf<String?>(null) }
    var nehraju by rememberSaveable { mutableStateOf(false) }
    val tymy = Tymy(
        Tym(barvaA, jmena(hracA1, hracA2, nazevA)),
        Tym(barvaB, jmena(hracB1, hracB2, nazevB)),
    )
    // Výběr hráče ve tvaru "A0"/"B1" (tým a index); bez platného výběru se použije návrh podle jména.
    val mojePozice = if (nehraju) null else vybranyHrac?.let { vyber ->
        val id = if (vyber.startsWith("A")) TymId.A else TymId.B
        // Drops the team letter and keeps the index only if it lies within that team's player
        // list. "B1" with two players in team B gives (B, 1), and "A5" gives null, which falls
        // through to Ja.navrh. The elvis sits inside the else branch, so with nehraju set the
        // result is null and no suggestion is made. The suggestion prefers the profile's full name
        // over the account name.
        vyber.drop(1).toIntOrNull()
            ?.takeIf { it >= 0 && it < tymy.get(id).hraci.size }
            ?.let { id to it }
    } ?: Ja.navrh(mujProfil.cele ?: ucet?.jmeno, tymy)

    BoxWithConstraints(Modifier.fillMaxSize().background(pcCerna)) {
    }
}
