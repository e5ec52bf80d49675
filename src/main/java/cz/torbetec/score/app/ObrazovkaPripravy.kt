/*
 * Collects every match setting the user can choose before a match starts, seeds each from saved
 * settings or from fixed defaults, and works out which player the user is. Every choice lives in
 * its own rememberSaveable state, so it survives recomposition and configuration changes. The
 * state is read again on each recomposition, so the derived values such as tymy, the time of the
 * first round and the user's position always follow the latest edits. The result is laid out in a
 * full-screen box on the pcCerna background: the team cards, who serves, the players' sides and
 * who the user is, a collapsible block with the match settings, the measuring question and a start
 * button that hands the Ulozeni.Vychozi built from all of it to zacni. The account (profile,
 * server account and web sign-in) opens in a dialog.
 */
package cz.torbetec.score.app

import android.app.Activity
import android.app.LocaleManager
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.os.LocaleList
import android.text.format.DateFormat
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.command.Jazyk
import cz.torbetec.score.core.Barva
import cz.torbetec.score.core.Faze
import cz.torbetec.score.core.Format
import cz.torbetec.score.core.Harmonogram
import cz.torbetec.score.core.Ja
import cz.torbetec.score.core.Podani
import cz.torbetec.score.core.Pravidla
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
import cz.torbetec.score.data.UlozisteZapasu
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
    otevriZTurnaje: () -> Unit = {},
    serverUcet: UlozisteServeru.Ucet? = null,
    odesilaniZapnuto: Boolean = false,
    prihlasGooglem: suspend (Activity) -> String? = { null },
    odhlasServer: () -> Unit = {},
    smazUcetServeru: suspend () -> String? = { null },
    souhlasy: Souhlasy = Souhlasy(),
    nastavSbiraniZdravi: (Boolean) -> Unit = {},
    otevriSouhlasy: () -> Unit = {},
    otevriCasteOtazky: () -> Unit = {},
    hraci: List<String> = emptyList(),
    nastavRozhodciho: (Boolean) -> Unit = {},
    soupiska: List<Pair<String, String>> = emptyList(),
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
    // Který hráč týmu A (vpravoA) a týmu B (vpravoB) stojí vpravo; VolbyHracu čte přímo stavy.
    val vpravoAStav = rememberSaveable { mutableStateOf(0) }
    val vpravoA by vpravoAStav
    val vpravoBStav = rememberSaveable { mutableStateOf(0) }
    val vpravoB by vpravoBStav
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
    // Volná hra: true = se sety (Pravidla.volnaHraSety), false = jen gemy, tedy i hra na čas.
    val volnaHraSetyStav = rememberSaveable { mutableStateOf(true) }
    val volnaHraSety by volnaHraSetyStav
    var naCasMinut by rememberSaveable { mutableStateOf(nastaveni?.naCasMinut ?: 0) }
    // Because && binds tighter than ||, AMERICANO is always true, while VOLNE is true only with
    // volnaHraSety false. The initial VOLNE with volnaHraSety true therefore gives false.
    val americanoNeboVolne = format == Format.AMERICANO || format == Format.VOLNE && !volnaHraSety
    // Uložený čas prvního kola platí jen pro dnešek.
    val prvniKolo = nastaveni?.prvniKolo?.takeIf { it > 0L && jeDnes(it) }
    var prestavkaMinut by rememberSaveable { mutableStateOf(nastaveni?.prestavkaMinut ?: 2) }
    // The first round counts as unset whenever no saved time for today exists.
    val bezPrvnihoKolaStav = rememberSaveable { mutableStateOf(prvniKolo == null) }
    val bezPrvnihoKola by bezPrvnihoKolaStav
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
    // Uložené nastavení tuhle volbu nemá, takže začíná vypnutá.
    var vsechnaJmena by rememberSaveable { mutableStateOf(false) }
    var rozbaleno by rememberSaveable { mutableStateOf(false) }
    // Comparing with true turns a missing setting into false.
    var rozhodci by rememberSaveable { mutableStateOf(nastaveni?.rozhodci == true) }
    // Uložené nastavení tyhle dvě volby nemá, takže začínají vypnuté (tie-break bez ptaní, podání
    // podle pořadí).
    var ptatSeNaTieBreak by rememberSaveable { mutableStateOf(false) }
    var podaniVolitZaBehu by rememberSaveable { mutableStateOf(false) }
    var klub by rememberSaveable { mutableStateOf(nastaveni?.klub) }
    // The language is looked up from the code again on each recomposition, so it follows changes
    // to jazykHlasu.
    val jazyk = Jazyk.podleKodu(jazykHlasu)
    var zobrazitDialog by rememberSaveable { mutableStateOf(false) }
    val context = LocalContext.current
    // The colour names are passed to jmena together with each team's two player names.
    val nazevA = nazevBarvy(barvaA)
    val nazevB = nazevBarvy(barvaB)
    val vybranyHracStav = rememberSaveable { mutableStateOf<String?>(null) }
    val vybranyHrac by vybranyHracStav
    val nehrajuStav = rememberSaveable { mutableStateOf(false) }
    val nehraju by nehrajuStav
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
        // Na širokém displeji stojí karty týmů vedle sebe, jinak pod sebou.
        val vedleSebe = maxWidth >= 600.dp
        Column(
            Modifier
                .align(Alignment.TopCenter)
                .widthIn(max = 720.dp)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Zpět vlevo, účet vpravo
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                if (zavriOkno != null) {
                    TextButton(onClick = zavriOkno) { Text(stringResource(R.string.zpet), color = pcBila, fontSize = 16.sp) }
                }
                Spacer(Modifier.weight(1f))
                TextButton(onClick = { zobrazitDialog = true }) {
                    Text(stringResource(R.string.muj_ucet), color = pcMicek, fontSize = 15.sp)
                }
            }
            // Karty týmů: barva a jména hráčů. Soupeřova barva se v nabídce vynechá.
            val kartaA: @Composable (Modifier) -> Unit = { m ->
                KartaTymu(barvaA, barvaB, nazevA.uppercase(), hracA1, hracA2, m, { barvaA = it }, { hracA1 = it }, { hracA2 = it })
            }
            val kartaB: @Composable (Modifier) -> Unit = { m ->
                KartaTymu(barvaB, barvaA, nazevB.uppercase(), hracB1, hracB2, m, { barvaB = it }, { hracB1 = it }, { hracB2 = it })
            }
            if (vedleSebe) {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    kartaA(Modifier.weight(1f))
                    kartaB(Modifier.weight(1f))
                }
            } else {
                kartaA(Modifier.fillMaxWidth())
                kartaB(Modifier.fillMaxWidth())
            }
            KdoPodava(
                tymy.a.hraci, tymy.b.hraci, podavajiciTym, vybranyIndexA, vybranyIndexB,
                { podavajiciTym = it }, { vybranyIndexA = it }, { vybranyIndexB = it },
            )
            // Strany hráčů: u dvojice se volí, kdo stojí vpravo.
            val dvojice = listOf(tymy.a to vpravoAStav, tymy.b to vpravoBStav).filter { it.first.hraci.size > 1 }
            if (dvojice.isNotEmpty()) {
                Poznamka(stringResource(R.string.strany_hracu))
                dvojice.forEach { (tym, vpravo) ->
                    Volby {
                        for (i in 0..1) {
                            Volba(
                                stringResource(R.string.vpravo_vlevo, tym.hraci[i], tym.hraci[1 - i]),
                                vpravo.value == i,
                                barvaTymu(tym.barva).zvyraznena,
                            ) { vpravo.value = i }
                        }
                    }
                }
            }
            // Kdo z hráčů je majitel telefonu
            Poznamka(stringResource(R.string.kdo_jsi_ty))
            Volby { VolbyHracu(tymy, mojePozice, nehrajuStav, vpravoAStav, vpravoBStav, vybranyHracStav) }

            // Klub jen ze soupisky; uložený klub, který v ní už není, se nepoužije.
            val klubZeSoupisky = klub?.takeIf { k -> soupiska.any { it.first == k } }
            // Hra na čas jde jen u Americana a Volné hry na gemy (viz Pravidla.naCas).
            val naCas = americanoNeboVolne && naCasMinut > 0
            Slozitelne(
                souhrn(
                    nazevA, nazevB, format, shoda, 2 * viteznychSetu - 1, americanoDo, volnaHraSety,
                    sdileniRezim, sdileniBezJmen, rozhodci,
                    navic = if (naCas) minutyLabel(naCasMinut) else null,
                    vsichniJmenem = vsechnaJmena,
                ),
                rozbaleno,
            ) { rozbaleno = !rozbaleno }
            if (rozbaleno) {
                // --- Formát a pravidla
                Volby {
                    Format.entries.forEach { f ->
                        val popis = when (f) {
                            Format.KLASICKY -> R.string.format_klasicky
                            Format.AMERICANO -> R.string.format_americano
                            Format.VOLNE -> R.string.format_volne
                        }
                        Volba(stringResource(popis), format == f, klik = { format = f })
                    }
                }
                when (format) {
                    Format.KLASICKY -> {
                        // Vítězné sety 1–3 se ukazují jako celkový počet setů (na dva vítězné = 3).
                        Volby {
                            for (n in 1..3) {
                                Volba(stringResource(R.string.pocet_setu, 2 * n - 1), viteznychSetu == n, klik = { viteznychSetu = n })
                            }
                        }
                        Volby {
                            for (stb in listOf(false, true)) {
                                Volba(setTypText(stb), superTieBreak == stb, klik = { superTieBreak = stb })
                            }
                        }
                    }
                    Format.AMERICANO -> {
                        Volby {
                            (listOf(16, 21, 24, 32) + americanoDo).distinct().sorted().forEach { n ->
                                Volba(stringResource(R.string.do_bodu, n), americanoDo == n, klik = { americanoDo = n })
                            }
                        }
                        Poznamka(stringResource(R.string.americano_podani))
                        Volby {
                            for (n in listOf(2, 4)) {
                                Volba(poBodechText(n), americanoPodaniPo == n, klik = { americanoPodaniPo = n })
                            }
                        }
                    }
                    Format.VOLNE -> Volby { VolbaVolnaSety(volnaHraSetyStav) }
                }
                // Americano se hraje na body, shoda v něm nenastává.
                if (format != Format.AMERICANO) {
                    Volby {
                        Shoda.entries.forEach { s -> Volba(shodaText(s), shoda == s, klik = { shoda = s }) }
                    }
                }
                // Při 6:6 rovnou tie-break, nebo se zeptat; jen tam, kde se hrají sety na gemy.
                if (!americanoNeboVolne) {
                    Poznamka(stringResource(R.string.sest_sest_otazka))
                    Volby {
                        for (p in listOf(false, true)) {
                            Volba(stringResource(if (p) R.string.zeptat_se else R.string.tie_break), ptatSeNaTieBreak == p, klik = { ptatSeNaTieBreak = p })
                        }
                    }
                }
                // Podání se střídá podle pořadí, nebo si podávajícího volí každý tým jednou za set.
                Poznamka(stringResource(R.string.kdo_podava_otazka))
                Volby {
                    for (v in listOf(false, true)) {
                        Volba(stringResource(if (v) R.string.podani_voli_tym else R.string.podani_poradi), podaniVolitZaBehu == v, klik = { podaniVolitZaBehu = v })
                    }
                }
                Rolovaci(
                    stringResource(R.string.stridani_stran), ProhazovaniStran.entries, prohazovaniStran,
                    { stranyText(it) },
                ) { prohazovaniStran = it }
                // --- Čas kola a rozpis
                if (americanoNeboVolne) {
                    Rolovaci(
                        stringResource(R.string.cas_kola),
                        (listOf(0, 10, 12, 15, 20, 25, 30, 45, 60, 90) + naCasMinut).distinct().sorted(),
                        naCasMinut,
                        { minutyLabel(it) },
                    ) { naCasMinut = it }
                    if (naCas) {
                        Poznamka(stringResource(R.string.zacatek_kola))
                        Volby { ZacatekVolby(bezPrvnihoKolaStav) }
                        if (!bezPrvnihoKola) {
                            // Začátek prvního kola dnes, po pěti minutách (plus právě nastavený čas).
                            Rolovaci(
                                stringResource(R.string.zacatek_v_cas),
                                ((0 until 24 * 60 step 5) + (hodina * 60 + minuta)).distinct().sorted(),
                                hodina * 60 + minuta,
                                { String.format(Locale.ROOT, "%02d:%02d", it / 60, it % 60) },
                            ) {
                                hodina = it / 60
                                minuta = it % 60
                                prvniKoloCas = dnesV(hodina, minuta)
                            }
                            Rolovaci(
                                stringResource(R.string.prestavka),
                                (listOf(0, 1, 2, 3, 5, 10) + prestavkaMinut).distinct().sorted(),
                                prestavkaMinut,
                                { minutyText(it) },
                            ) { prestavkaMinut = it }
                        }
                    }
                }
                // --- Hlas, web, rozhodčí, klub
                Rolovaci(
                    stringResource(R.string.jazyk_hlasu),
                    JAZYKY_APLIKACE.filter { it.hlas != null },
                    jazykAplikace(jazyk.kod) ?: JAZYKY_APLIKACE.first(),
                    { it.nazev },
                ) { jazykHlasu = it.hlasNeboAnglicky.kod }
                Rolovaci(
                    stringResource(R.string.posilat_na_web), listOf("ne", "liche", "set", "live"), sdileniRezim,
                    { SdileniLabel(it) },
                ) { sdileniRezim = it }
                if (sdileniRezim != "ne") {
                    if (sdileniRezim == "liche" || sdileniRezim == "set") {
                        Poznamka(stringResource(R.string.sdileni_zpozdeni))
                    }
                    Poznamka(stringResource(R.string.jmena_na_webu))
                    // Úrovně jako v JmenaRezim: 0 = se jmény, 1 = všichni jménem, 2 = bez jmen.
                    val uroven = when {
                        sdileniBezJmen -> 2
                        vsechnaJmena -> 1
                        else -> 0
                    }
                    Volby {
                        for (u in 0..2) {
                            Volba(JmenaRezim(u), uroven == u, klik = {
                                sdileniBezJmen = u == 2
                                vsechnaJmena = u == 1
                            })
                        }
                    }
                    Poznamka(
                        stringResource(
                            when (uroven) {
                                2 -> R.string.web_bez_jmen
                                1 -> R.string.web_vsichni_jmenem
                                else -> R.string.web_se_jmeny
                            },
                        ),
                    )
                    // Adresa webu se drží v poli a ukládá se při každé změně.
                    var adresa by rememberSaveable { mutableStateOf(adresaWebu) }
                    Jmeno(adresa, stringResource(R.string.adresa_webu)) {
                        adresa = it
                        zmenAdresu(it)
                    }
                }
                Poznamka(stringResource(R.string.rozhodci))
                Volby {
                    for (s in listOf(false, true)) {
                        Volba(rozhodciText(s), rozhodci == s, klik = {
                            rozhodci = s
                            nastavRozhodciho(s)
                        })
                    }
                }
                if (soupiska.isNotEmpty()) {
                    Rolovaci(
                        stringResource(R.string.klub), listOf<String?>(null) + soupiska.map { it.first }, klubZeSoupisky,
                        { klubText(soupiska, it) },
                    ) { klub = it }
                }
            }
            OtazkaMereni(souhlasy, nastavSbiraniZdravi, otevriSouhlasy)
            // Začátek zápasu ze všeho, co je právě nastavené.
            Button(
                onClick = {
                    val pravidla = Pravidla(
                        shoda = shoda,
                        viteznychSetu = viteznychSetu,
                        superTieBreakMistoRozhodujiciho = superTieBreak,
                        prohazovaniStran = prohazovaniStran,
                        format = format,
                        americanoDo = americanoDo,
                        americanoPodaniPo = americanoPodaniPo,
                        podaniVolitZaBehu = podaniVolitZaBehu,
                        ptatSeNaTieBreak = ptatSeNaTieBreak,
                        volnaHraSety = volnaHraSety,
                        naCasMinut = naCasMinut,
                    )
                    // Pořadí a strany se srovnají s tím, kolik má tým teď hráčů.
                    val prvniA = vybranyIndexA.coerceIn(tymy.a.hraci.indices)
                    val prvniB = vybranyIndexB.coerceIn(tymy.b.hraci.indices)
                    zacni(
                        Ulozeni.Vychozi(
                            pravidla = pravidla,
                            tymy = tymy,
                            podani = Podani(podavajiciTym, if (podavajiciTym == TymId.A) prvniA else prvniB),
                            prvniHraci = mapOf(TymId.A to prvniA, TymId.B to prvniB),
                            sdileni = Ulozeni.Sdileni(
                                rezim = sdileniRezim,
                                bezJmen = sdileniBezJmen,
                                vsechnaJmena = vsechnaJmena && !sdileniBezJmen,
                            ),
                            jazykHlasu = jazykHlasu,
                            // Rozpis jen u hry na čas s pevným začátkem; jinak běží čas od začátku zápasu.
                            rozpis = if (pravidla.naCas && !bezPrvnihoKola) {
                                Harmonogram.Rozpis(prvniKoloCas ?: dnesV(hodina, minuta), prestavkaMinut)
                            } else null,
                            klub = klubZeSoupisky,
                            vpravo = mapOf(
                                TymId.A to vpravoA.coerceIn(tymy.a.hraci.indices),
                                TymId.B to vpravoB.coerceIn(tymy.b.hraci.indices),
                            ),
                            ja = mojePozice,
                        ),
                    )
                },
                modifier = Modifier.fillMaxWidth().height(62.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = pcMicek,
                    contentColor = pcCerna,
                ),
            ) { Text(stringResource(R.string.novy_zapas_tlacitko), fontWeight = FontWeight(900), fontSize = 19.sp) }
            // Odkazy na další obrazovky
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = mojeZapasy) { Text(stringResource(R.string.moje_zapasy_tlacitko), color = pcBila) }
                TextButton(onClick = otevriZTurnaje) { Text(stringResource(R.string.z_turnaje_tlacitko), color = pcBila) }
                TextButton(onClick = otevriCasteOtazky) { Text(stringResource(R.string.faq_nadpis), color = pcBila) }
            }
            Spacer(Modifier.height(24.dp))
        }
    }
    // Účet: profil, účet na serveru (jen při propojení) a přihlášení na web, jako na obrazovce účtu.
    if (zobrazitDialog) {
        AlertDialog(
            onDismissRequest = { zobrazitDialog = false },
            confirmButton = {
                TextButton(onClick = { zobrazitDialog = false }) { Text(stringResource(R.string.zavrit)) }
            },
            title = { Text(stringResource(R.string.muj_ucet)) },
            text = {
                Column(
                    Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Nadpis(stringResource(R.string.profil_nadpis))
                    MujProfil(mujProfil, ulozitProfil)
                    if (odesilaniZapnuto) {
                        Nadpis(stringResource(R.string.ucet_padel_score))
                        // UcetPadelScore bere "" jako úspěch, model tu vrací null.
                        UcetPadelScore(
                            serverUcet,
                            { prihlasGooglem(it) ?: "" },
                            odhlasServer,
                            { smazUcetServeru() ?: "" },
                        )
                    }
                    Nadpis(stringResource(if (odesilaniZapnuto) R.string.propojeni_padel_cesko else R.string.prihlaseni))
                    Prihlaseni(ucet, prihlas, odhlas)
                }
            },
            containerColor = pcCerna,
        )
    }
}

/*
 * Builds the setup card for one team: a header with the team label and colour swatches, then two
 * editable player-name fields. All values are held by the caller, which gets colour picks and name
 * edits through callbacks and passes the new values back in. Each name field keeps only its cursor
 * and selection locally, while its text always follows the caller's value.
 */
/**
 * Takes the opponent's colour so this picker cannot give both teams the same colour.
 */
@Composable
internal fun KartaTymu(
    barva: Barva,
    barvaSoupere: Barva,
    nazev: String,
    hrac1: String,
    hrac2: String,
    modifier: Modifier,
    naZmenuBarvy: (Barva) -> Unit,
    naZmenuHrace1: (String) -> Unit,
    naZmenuHrace2: (String) -> Unit,
) {
    val barvy = barvaTymu(barva)
    Column(
        modifier
            .background(barvy.zaklad, RoundedCornerShape(22.dp))
            .padding(start = 16.dp, top = 6.dp, end = 8.dp, bottom = 14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                nazev,
                Modifier.weight(1f),
                color = barvy.text.copy(alpha = 0.85f),
                fontSize = 13.sp,
                letterSpacing = 1.5.sp,
                style = MaterialTheme.typography.labelLarge,
            )
            // The opponent's colour is not offered
            Barva.entries.filter { it != barvaSoupere }.forEach { moznost ->
                val nazevMoznosti = nazevBarvy(moznost)
                // The 36 dp outer circle is the touch target and carries the colour name for
                // accessibility; the visible swatch is only 20 dp.
                Box(
                    Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .clickable { naZmenuBarvy(moznost) }
                        .semantics { contentDescription = nazevMoznosti },
                    contentAlignment = Alignment.Center,
                ) {
                    // Modifier order matters: the ring is drawn at 20 dp, then the 3 dp padding
                    // shrinks the fill to 14 dp, leaving a gap. The ring is fully opaque only for
                    // the current colour.
                    Box(
                        Modifier
                            .size(20.dp)
                            .border(
                                2.dp,
                                if (moznost == barva) barvy.text else barvy.text.copy(alpha = 0.3f),
                                CircleShape,
                            )
                            .padding(3.dp)
                            .background(barvaTymu(moznost).zvyraznena, CircleShape),
                    )
                }
            }
        }
        // This 8 dp adds to the card's 8 dp end padding, giving 16 dp to match the 16 dp start.
        Column(Modifier.padding(end = 8.dp)) {
            JmenoNaKarte(hrac1, stringResource(R.string.hrac_1), barvy.text, naZmenuHrace1)
            JmenoNaKarte(hrac2, stringResource(R.string.hrac_2), barvy.text, naZmenuHrace2)
        }
    }
}

@Composable
private fun JmenoNaKarte(
    hodnota: String,
    popis: String,
    barvaText: Color,
    naZmenu: (String) -> Unit,
) {
    // A collapsed range at the end of the text, recomputed only when the length changes; for
    // "Novak" it is 5.
    val kurzor = remember(hodnota.length) { TextRange(hodnota.length) }
    // Remembered without a key, so the user's cursor and selection survive while the caller echoes
    // the same text back.
    val (stateValue, setState) = remember { mutableStateOf(TextFieldValue(text = hodnota, selection = kurzor)) }
    // Only when the caller's text differs, for example after it rejects or rewrites an edit, is
    // the text replaced and the cursor moved to the end. After that the texts match, so this does
    // not repeat.
    if (stateValue.text != hodnota) {
        setState(stateValue.copy(text = hodnota, selection = kurzor))
    }

    // Local state is set before the callback so the new selection shows at once, yet the caller's
    // value still wins through the check above.
    TextField(
        value = stateValue,
        onValueChange = {
            setState(it)
            naZmenu(it.text)
        },
        singleLine = true,
        textStyle = MaterialTheme.typography.headlineSmall.copy(
            fontWeight = FontWeight.Bold,
            color = barvaText,
        ),
        placeholder = {
            Text(
                popis,
                color = barvaText.copy(alpha = 0.5f),
            )
        },
        colors = TextFieldDefaults.colors(
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            cursorColor = barvaText,
        ),
        modifier = Modifier.fillMaxWidth(),
    )
}

/*
 * Renders an account row that switches on whether an account is supplied: null shows a sign-in
 * prompt, and non-null shows the name, sign-out and account deletion. The caller does the real
 * work through three callbacks. The two suspend callbacks report failure as a non-empty string and
 * success as an empty one. Coroutines launched from the composition scope write those results into
 * remembered state, so the row recomposes.
 */
/**
 * Řádek účtu. Nepřihlášený uživatel vidí popis a tlačítko pro přihlášení.
 * Přihlášený vidí jméno, e-mail, odhlášení a smazání účtu.
 * Chyba se ukazuje červeně místo popisu.
 */
@Composable
fun UcetPadelScore(
    ucet: UlozisteServeru.Ucet?,
    prihlas: suspend (Activity) -> String,
    odhlas: () -> Unit,
    smaz: suspend () -> String,
) {
    val context = LocalContext.current
    // Coroutines started here are cancelled when this composable leaves the composition, so a
    // sign-in or deletion still running then never writes its result.
    val rozsah = rememberCoroutineScope()
    // Remembered outside both branches, so an error set while signed out stays visible after the
    // account appears, until a later call overwrites it.
    val chyba = remember { mutableStateOf<String?>(null) }
    // True from launch until prihlas returns, disabling the button so repeated taps cannot start
    // overlapping sign-ins.
    val probiha = remember { mutableStateOf(false) }
    val ptaSeNaSmazani = remember { mutableStateOf(false) }

    if (ucet != null) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Text(ucet.jmeno.ifBlank { ucet.email }, color = pcBila, fontSize = 15.sp, style = MaterialTheme.typography.bodyLarge)
                // The e-mail line shows only under a non-blank name; with a blank name the e-mail
                // is already the title above, so it appears once.
                if (ucet.jmeno.isNotBlank() && ucet.email.isNotBlank()) {
                    Text(ucet.email, color = pcBila.copy(alpha = 0.55f), fontSize = 12.sp, style = MaterialTheme.typography.bodyMedium)
                }
            }
            TextButton(onClick = odhlas) { Text(stringResource(R.string.ucet_odhlasit), color = pcBila) }
        }
        Text(
            text = chyba.value ?: stringResource(R.string.ucet_popis),
            color = if (chyba.value != null) pcCervena else pcBila.copy(alpha = 0.5f),
            fontSize = 12.sp,
            style = MaterialTheme.typography.bodyMedium
        )
        // Deletion takes two steps: this only opens the dialog, and confirming closes it before
        // launching smaz.
        TextButton(onClick = { ptaSeNaSmazani.value = true }) {
            Text(stringResource(R.string.ucet_smazat), color = pcCervena)
        }
        if (ptaSeNaSmazani.value) {
            AlertDialog(
                onDismissRequest = { ptaSeNaSmazani.value = false },
                confirmButton = {
                    TextButton(onClick = {
                        ptaSeNaSmazani.value = false
                        rozsah.launch {
                            // An empty result means the account was deleted without error
                            chyba.value = smaz().ifEmpty { null }
                        }
                    }) { Text(stringResource(R.string.ucet_smazat)) }
                },
                dismissButton = {
                    TextButton(onClick = { ptaSeNaSmazani.value = false }) { Text(stringResource(R.string.tlacitko_zpet)) }
                },
                title = { Text(stringResource(R.string.ucet_smazat_titul)) },
                text = { Text(stringResource(R.string.ucet_smazat_text)) },
                containerColor = pcCerna
            )
        }
    } else {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = chyba.value ?: stringResource(R.string.ucet_neprihlasen_popis),
                modifier = Modifier.weight(1f),
                color = if (chyba.value != null) pcCervena else pcBila.copy(alpha = 0.5f),
                fontSize = 12.sp,
                style = MaterialTheme.typography.bodyMedium
            )
            // The click lambda is remembered per context, scope and prihlas, so it is rebuilt only
            // when one of them changes.
            TextButton(
                enabled = !probiha.value,
                onClick = remember(context, rozsah, prihlas) {
                    {
                        // Sign-in needs an Activity; when none is found, an error message is shown
                        // and no coroutine starts.
                        val aktivita = context.findActivity()
                        if (aktivita == null) {
                            chyba.value = context.getString(R.string.ucet_chyba_bez_aktivity)
                        } else {
                            probiha.value = true
                            rozsah.launch {
                                val druh = prihlas(aktivita)
                                // A non-empty result is inserted into the ucet_chyba template; an
                                // empty one clears any earlier error.
                                chyba.value = if (druh.isNotEmpty()) {
                                    context.getString(R.string.ucet_chyba, druh)
                                } else null
                                // Cleared only after prihlas returns, re-enabling the button.
                                probiha.value = false
                            }
                        }
                    }
                }
            ) { Text(stringResource(R.string.ucet_prihlasit), color = pcMicek, fontSize = 15.sp) }
        }
    }
}

/** Aktivita, na které kontext stojí; obalené kontexty (ContextWrapper) se rozbalují až k ní. */
fun Context.findActivity(): Activity? {
    var kontext: Context? = this
    while (kontext is ContextWrapper) {
        if (kontext is Activity) return kontext
        kontext = kontext.baseContext
    }
    return null
}

/*
 * Builds two parts of the preparation screen: a composable that asks for measurement consent or,
 * once decided, shows whether measuring is on, and a helper that turns two typed names into a
 * cleaned list. The composable holds no state; it reads Souhlasy and reports choices through
 * callbacks, so its branch changes only when a new Souhlasy is passed in.
 */
/** Otázka na souhlas s měřením; po rozhodnutí jen stav měření a tlačítko ke změně. */
@Composable
private fun OtazkaMereni(
    souhlasy: Souhlasy,
    onNastav: (Boolean) -> Unit,
    onPriHrani: () -> Unit,
) {
    // A null sbiratZdravi means no answer yet; any non-null value, true or false, switches to the
    // compact status row.
    if (souhlasy.sbiratZdravi == null) {
        Column(
            modifier = Modifier.fillMaxWidth()
                .background(pcBila.copy(alpha = 0.08f), RoundedCornerShape(16.dp))
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(stringResource(R.string.souhlas_merit_otazka), color = pcBila, fontSize = 15.sp)
            Text(stringResource(R.string.souhlas_merit_popis), color = pcBila.copy(alpha = 0.7f), fontSize = 13.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Both choice buttons pass a definite Boolean to onNastav, while the postpone
                // button below calls onPriHrani and records nothing.
                TextButton(onClick = { onNastav(true) }) {
                    Text(stringResource(R.string.souhlas_merit_zapnout), color = pcModra, fontWeight = FontWeight.Bold)
                }
                TextButton(onClick = { onNastav(false) }) {
                    Text(stringResource(R.string.souhlas_merit_nechci), color = pcBila.copy(alpha = 0.8f))
                }
            }
            TextButton(onClick = onPriHrani) {
                Text(stringResource(R.string.souhlas_merit_nastavim_pozdeji), color = pcBila.copy(alpha = 0.75f))
            }
        }
    } else {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label follows meritSmi, not sbiratZdravi, so it shows whatever that property
            // yields.
            Text(
                stringResource(
                    if (souhlasy.meritSmi) R.string.mereni_zapnuto else R.string.mereni_vypnuto,
                ),
                modifier = Modifier.weight(1f),
                color = pcBila.copy(alpha = 0.75f),
                fontSize = 13.sp,
            )
            // Uses the same callback as postponing, so changing the choice and deferring it take
            // one path.
            TextButton(onClick = onPriHrani) {
                Text(stringResource(R.string.mereni_zmenit), color = pcModra)
            }
        }
    }
}

/** Jména bez znaku „|“; když chybí obě, vrátí náhradní jméno. */
private fun jmena(prvni: String, druhy: String, nahradni: String): List<String> {
    // Trimming runs before removing "|", so " a|b " gives "ab", but "a | b" gives "a  b" with
    // inner spaces kept.
    val p = prvni.trim().replace("|", "")
    val d = druhy.trim().replace("|", "")
    // The result always has one or two elements: ("Eva", "  ") gives ["Eva"], and ("|", "") gives
    // [nahradni] because both are empty after cleaning.
    return when {
        p.isEmpty() && d.isEmpty() -> listOf(nahradni)
        p.isEmpty() -> listOf(d)
        d.isEmpty() -> listOf(p)
        else -> listOf(p, d)
    }
}

/*
 * Builds parts of a Compose settings screen: a form for the user's first name and surname, plus
 * styled helpers for headings, dark text fields and wrapping rows of selectable chips. MujProfil
 * keeps the typed text in local saveable state and shows it through Jmeno fields. It passes the
 * text back through uloz only when the user presses the save button.
 */
@Composable
fun MujProfil(profil: UlozisteNastaveni.Profil, uloz: (String, String) -> Unit) {
    // The state is keyed on the stored value, so it resets whenever the profile passed in changes,
    // for example after a save.
    var jmeno by rememberSaveable(profil.jmeno) { mutableStateOf(profil.jmeno) }
    var prijmeni by rememberSaveable(profil.prijmeni) { mutableStateOf(profil.prijmeni) }
    Jmeno(
        hodnota = jmeno,
        popis = stringResource(R.string.profil_jmeno),
        zmena = { jmeno = it.take(80) },
    )
    Jmeno(
        hodnota = prijmeni,
        popis = stringResource(R.string.profil_prijmeni),
        zmena = { prijmeni = it.take(80) },
    )
    // The save button appears only when the trimmed text differs from the stored profile. With Jan
    // stored, typing "Jan " shows no button. When the button does appear, uloz receives the raw,
    // untrimmed text.
    if (jmeno.trim() != profil.jmeno || prijmeni.trim() != profil.prijmeni) {
        TextButton(onClick = { uloz(jmeno, prijmeni) }) {
            Text(stringResource(R.string.profil_ulozit))
        }
    }
    // An empty kod selects the no-account message. Otherwise the kod is formatted into the
    // profile_kod string.
    Poznamka(
        if (profil.kod.isEmpty()) stringResource(R.string.profil_bez_uctu)
        else stringResource(R.string.profil_kod, profil.kod),
    )
    Poznamka(stringResource(R.string.profil_popis))
}

@Composable
private fun Nadpis(text: String) {
    // The explicit 19sp replaces only titleLarge's font size and keeps the rest of that style.
    Text(
        text,
        style = MaterialTheme.typography.titleLarge,
        color = pcBila,
        fontSize = 19.sp,
    )
}

/** Tmavě v klidu, se zlatým okrajem při zaostření. */
@Composable
private fun Jmeno(hodnota: String, popis: String, zmena: (String) -> Unit) {
    // The body style is enlarged to 20sp. Focused and unfocused containers share the same faint
    // white fill, so on focus only the border, label and cursor switch to pcMicek.
    val stylTextu = MaterialTheme.typography.bodyLarge.copy(fontSize = 20.sp)
    OutlinedTextField(
        value = hodnota,
        onValueChange = zmena,
        label = { Text(popis) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
        textStyle = stylTextu,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = pcBila,
            unfocusedTextColor = pcBila,
            focusedBorderColor = pcMicek,
            unfocusedBorderColor = pcBila.copy(alpha = 0.45f),
            focusedLabelColor = pcMicek,
            unfocusedLabelColor = pcBila.copy(alpha = 0.7f),
            cursorColor = pcMicek,
            focusedContainerColor = pcBila.copy(alpha = 0.06f),
            unfocusedContainerColor = pcBila.copy(alpha = 0.06f),
        ),
    )
}

/**
 * Skládají se do řádků samy a zalomí se.
 */
@Composable
private fun Volby(vypln: @Composable FlowRowScope.() -> Unit) {
    // The same 8dp gap applies between chips in a row and between wrapped rows.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = vypln,
    )
}

/**
 * A non-null barva adds a 10dp coloured dot before the label, and null gives no leading icon.
 * Selected chips switch to a pcMicek fill and border with pcCerna text.
 */
@Composable
internal fun Volba(text: String, zvolena: Boolean, barva: Color? = null, klik: () -> Unit) {
    FilterChip(
        selected = zvolena,
        onClick = klik,
        label = {
            Text(text, style = MaterialTheme.typography.labelLarge, fontSize = 15.sp)
        },
        leadingIcon = if (barva != null) {
            { Box(Modifier.size(10.dp).background(barva, CircleShape)) }
        } else null,
        colors = FilterChipDefaults.filterChipColors(
            containerColor = pcBila.copy(alpha = 0.06f),
            labelColor = pcBila.copy(alpha = 0.85f),
            selectedContainerColor = pcMicek,
            selectedLabelColor = pcCerna,
        ),
        border = FilterChipDefaults.filterChipBorder(
            enabled = true,
            selected = zvolena,
            borderColor = pcBila.copy(alpha = 0.35f),
            selectedBorderColor = pcMicek,
        ),
    )
}

/*
 * Renders one saved match as a tappable list row. It shows each team's colour, players and score
 * columns, then the creation time, and for some finished matches a note. Tapping anywhere on the
 * row calls pokracovat. The cross on the right needs two taps before it calls zahodit. All scores
 * are read from the match state inside the record.
 */
/**
 * Řádek uloženého zápasu: klik na řádek = pokračovat, křížek vpravo = smazat (po potvrzení).
 */
@Composable
fun RadekZapasu(z: UlozisteZapasu.Zaznam, pokracovat: () -> Unit, zahodit: () -> Unit) {
    val stav = z.obnoveno.zapas.stav
    // Dohrané sety a u nedohraného zápasu ještě rozehraný set
    val sety = stav.dohraneSety.map { it.a to it.b } +
        if (stav.faze != Faze.KONEC) listOf(stav.gemy.a to stav.gemy.b) else emptyList()
    // The row is clicked with indication = null, so pressing it shows no ripple. Remembering the
    // interaction source keeps the same instance across recompositions.
    val interakce = remember { MutableInteractionSource() }
    Row(
        Modifier
            .fillMaxWidth()
            .background(pcBila.copy(alpha = 0.06f), RoundedCornerShape(20.dp))
            .clickable(interactionSource = interakce, indication = null, onClick = pokracovat)
            .padding(start = 16.dp, top = 14.dp, end = 4.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // With zbyvaVymen set, each team shows only its current points in one column.
            // Otherwise it gets one column per set: finished sets 6:4 plus a running set at 2:3
            // give A the columns "6","2" and B the columns "4","3".
            listOf(TymId.A, TymId.B).forEach { id ->
                val sloupce = if (stav.zbyvaVymen != null) listOf(stav.body[id].toString())
                              else sety.map { (a, b) -> (if (id == TymId.A) a else b).toString() }
                // Only finished sets are judged, so during a match vyherce has one entry fewer
                // than sloupce. A tied finished set marks neither team.
                val vyherce = if (stav.zbyvaVymen != null) emptyList()
                              else stav.dohraneSety.map { s ->
                                  if (id == TymId.A) s.a > s.b else s.b > s.a
                              }
                RadekVysledku(
                    stav.tymy[id].barva,
                    stav.tymy[id].hraci.joinToString(" / "),
                    sloupce, vyherce, 22.sp)
            }
            Text(kdyZalozen(z), style = MaterialTheme.typography.bodyMedium, fontSize = 13.sp,
                color = pcBila.copy(alpha = 0.55f), modifier = Modifier.padding(top = 2.dp))
            // The note appears only for a finished match whose naWebu flag is false.
            if (z.dohrany && !z.naWebu)
                Text(stringResource(R.string.jen_v_telefonu),
                    style = MaterialTheme.typography.bodyMedium, fontSize = 12.sp, color = pcMicek,
                    modifier = Modifier.padding(top = 2.dp))
        }
        // První klik na křížek jen žádá potvrzení, až druhý zápas smaže
        var potvrdSmazat by remember(z.id) { mutableStateOf(false) }
        val interakceKrizku = remember { MutableInteractionSource() }
        // The click lambda captures this snapshot. The first tap arms the confirmation, and the
        // handler built after recomposition then deletes.
        val zadost = !potvrdSmazat
        Text(
            if (potvrdSmazat) stringResource(R.string.smazat_opravdu) else "×",
            fontSize = if (potvrdSmazat) 14.sp else 22.sp, color = pcCervena,
            modifier = Modifier
                .clickable(interactionSource = interakceKrizku, indication = null) {
                    if (zadost) potvrdSmazat = true else zahodit()
                }
                .padding(horizontal = 14.dp, vertical = 4.dp)
        )
    }
}

/**
 * Uses the locale's best pattern for day, month, 24-hour hour and minute, so field order and
 * separators follow the device. zalozen is passed to Date as epoch milliseconds.
 */
private fun kdyZalozen(z: UlozisteZapasu.Zaznam): String {
    val loc = Locale.getDefault()
    return SimpleDateFormat(
        DateFormat.getBestDateTimePattern(loc, "dMHHmm"), loc,
    ).format(Date(z.zalozen))
}

/*
 * Composable pieces that let the user pick who serves first and show notes. KdoPodava shows one
 * choice per team, labelled with that team's currently chosen starting player. For teams with more
 * than one player, it also adds a row that picks the starting player within the team. Nothing here
 * holds state: the current team and indices come in as parameters, and every tap is passed back
 * through a callback. The caller must store the new value and recompose.
 */
@Composable
private fun KdoPodava(
    jmenaA: List<String>, jmenaB: List<String>, podavaTym: TymId, prvniA: Int, prvniB: Int,
    zmenTym: (TymId) -> Unit, zmenPoradiA: (Int) -> Unit, zmenPoradiB: (Int) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            stringResource(R.string.prvni_gem_podava),
            color = pcBila.copy(alpha = 0.75f),
            style = MaterialTheme.typography.bodyMedium,
            fontSize = 14.sp,
        )
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // coerceIn clamps the starting index into the list's range, so prvniA = 3 with two
            // names labels the button with index 1. It needs a non-empty list, because coerceIn
            // throws on an empty range.
            Volba(jmenaA[prvniA.coerceIn(jmenaA.indices)], podavaTym == TymId.A) { zmenTym(TymId.A) }
            Volba(jmenaB[prvniB.coerceIn(jmenaB.indices)], podavaTym == TymId.B) { zmenTym(TymId.B) }
        }
        // Pořadí v týmu se volí jen u týmů s více hráči.
        if (jmenaA.size > 1) PoradiVTymu(stringResource(R.string.v_prvnim_tymu_zacina), jmenaA, prvniA, zmenPoradiA)
        if (jmenaB.size > 1) PoradiVTymu(stringResource(R.string.ve_druhem_tymu_zacina), jmenaB, prvniB, zmenPoradiB)
    }
}

@Composable
private fun PoradiVTymu(
    nadpis: String, jmena: List<String>, vybrany: Int, zmen: (Int) -> Unit,
) {
    Text(
        nadpis,
        color = pcBila.copy(alpha = 0.75f),
        style = MaterialTheme.typography.bodyMedium,
        fontSize = 14.sp,
    )
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each button passes its own index to zmen. Only the index equal to vybrany is marked, so
        // a vybrany outside the list marks none.
        jmena.forEachIndexed { i, jmeno -> Volba(jmeno, i == vybrany) { zmen(i) } }
    }
}

/** Neklikatelná poznámka. Se zadanou barvou se ukáže jako plná banda přes celou šířku. */
@Composable
fun Poznamka(text: String, barva: Color? = null) {
    // A null colour gives dimmed text that keeps the surrounding layout. Any colour switches to
    // black text on a padded band.
    if (barva == null) {
        Text(
            text,
            color = pcBila.copy(alpha = 0.7f),
            style = MaterialTheme.typography.bodyMedium,
            fontSize = 14.sp,
        )
    } else {
        Text(
            text,
            color = pcCerna,
            style = MaterialTheme.typography.bodyMedium,
            fontSize = 14.sp,
            modifier = Modifier
                .fillMaxWidth()
                .background(barva)
                .padding(12.dp),
        )
    }
}

/*
 * Builds the collapsible header of the match setup screen and the one-line settings summary it
 * shows while collapsed, plus local-time helpers. `souhrn` turns the current settings into
 * localized text joined by " · ", and `Slozitelne` displays it. The parent passes in the expanded
 * flag and a toggle callback. The time helpers convert between today's hour and minute and epoch
 * milliseconds in the device's default time zone.
 */
// Collapsible header of the match settings; the summary text is shown only while collapsed.
@Composable
private fun Slozitelne(souhrn: String, rozbaleno: Boolean, stiskni: () -> Unit) {
    // The whole pill is one click target with no ripple (`indication` is null), so any tap calls
    // `stiskni`; the expanded state lives in the caller.
    Column(
        Modifier.fillMaxWidth().background(pcBila.copy(alpha = 0.06f), CircleShape)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = stiskni)
            .padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.nastaveni_zapasu), color = pcBila, fontSize = 16.sp, style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            Text(
                stringResource(if (rozbaleno) R.string.skryt else R.string.zmenit),
                color = pcMicek, fontSize = 13.sp, style = MaterialTheme.typography.labelLarge,
            )
        }
        if (!rozbaleno) {
            Text(
                souhrn, color = pcBila.copy(alpha = 0.7f), fontSize = 13.sp,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(top = 3.dp),
            )
        }
    }
}

/**
 * It is composable only because `stringResource` must be called during composition.
 */
@Composable
private fun souhrn(
    tym1: String, tym2: String, format: Format, shoda: Shoda, setySpolu: Int,
    americanoDo: Int, volnaHraSety: Boolean, sdileniRezim: String, bezJmen: Boolean,
    rozhodci: Boolean, navic: String? = null, vsichniJmenem: Boolean = false,
): String {
    // `AMERICANO` shows only the points target `americanoDo`; every other format shows the
    // deciding-point rule and then the length, as "rule · length".
    val zapas =
        if (format == Format.AMERICANO) stringResource(R.string.do_bodu, americanoDo)
        else {
            val vyhra = stringResource(
                when (shoda) {
                    Shoda.GOLDEN_POINT -> R.string.shoda_zlaty_bod
                    Shoda.VYHODA -> R.string.shoda_vyhody
                    Shoda.STAR_POINT -> R.string.shoda_star_point
                },
            )
            // For `VOLNE`, `volnaHraSety` chooses between the with-sets and games-only texts, and
            // `setySpolu` is ignored; other formats show the set count.
            val casti =
                if (format == Format.VOLNE) stringResource(if (volnaHraSety) R.string.volne_se_sety else R.string.volne_jen_gemy)
                else stringResource(R.string.pocet_setu, setySpolu)
            "$vyhra · $casti"
        }
    // "ne" removes the web part entirely; "liche" and "set" have their own texts, and any other
    // value falls back to the live text. `bezJmen` wins over `vsichniJmenem` when both are true.
    val web = if (sdileniRezim == "ne") null else stringResource(
        R.string.souhrn_web,
        stringResource(
            when (sdileniRezim) {
                "liche" -> R.string.sdileni_liche
                "set" -> R.string.sdileni_set
                else -> R.string.sdileni_live
            },
        ),
        stringResource(
            when {
                bezJmen -> R.string.bez_jmen
                vsichniJmenem -> R.string.vsichni_jmenem
                else -> R.string.se_jmeny
            },
        ),
    )
    val rozhc = if (rozhodci) stringResource(R.string.rozhodci_s) else null
    // Null parts are dropped, so tym1 "A", tym2 "B", AMERICANO, sdileniRezim "ne", no referee and no
    // `navic` give "A / B · " followed by the points text.
    return listOf("$tym1 / $tym2", zapas, web, rozhc, navic)
        .filterNotNull()
        .joinToString(" · ")
}

/**
 * Keeps today's date and the default time zone, and zeroes seconds and milliseconds so equal hour
 * and minute give equal values.
 */
private fun dnesV(hodina: Int, minuta: Int): Long {
    val kal = Calendar.getInstance()
    kal.set(Calendar.HOUR_OF_DAY, hodina)
    kal.set(Calendar.MINUTE, minuta)
    kal.set(Calendar.SECOND, 0)
    kal.set(Calendar.MILLISECOND, 0)
    return kal.timeInMillis
}

/**
 * Same calendar day is checked by year plus day-of-year in the local zone, not by a 24-hour
 * difference.
 */
private fun jeDnes(ms: Long): Boolean {
    val nyni = Calendar.getInstance()
    val tohle = Calendar.getInstance().apply { timeInMillis = ms }
    return nyni.get(Calendar.YEAR) == tohle.get(Calendar.YEAR) &&
        nyni.get(Calendar.DAY_OF_YEAR) == tohle.get(Calendar.DAY_OF_YEAR)
}

/**
 * Reverses `dnesV`: `hodinaZ(dnesV(9, 30))` is 9 and `minutaZ` of it is 30.
 */
private fun hodinaZ(ms: Long) = Calendar.getInstance().apply { timeInMillis = ms }.get(Calendar.HOUR_OF_DAY)

private fun minutaZ(ms: Long) = Calendar.getInstance().apply { timeInMillis = ms }.get(Calendar.MINUTE)

/*
 * Draws a compact language selector: a pill-shaped row shows the selected language's zkratka and
 * an arrow, and tapping it opens a dropdown of every entry in JAZYKY_APLIKACE. The only local
 * state is whether the menu is open. The caller owns the selected language, receives picks through
 * zmen, and must pass the new value back as vybrany for the label and highlight to change.
 */
// Language picker: a row that shows the current language code and a dropdown listing all languages.
@Composable
fun VolbaJazyka(vybrany: JazykAplikace, zmen: (JazykAplikace) -> Unit) {
    // Remembered across recompositions; set true by a tap on the row and false on dismiss or after
    // a pick.
    var otevreno by remember { mutableStateOf(false) }

    // Wrapping both in a Box anchors the DropdownMenu to the row, so the menu opens at the pill.
    Box {
        // The click has no ripple because indication is null, and its interaction source is
        // remembered so it survives recomposition.
        Row(
            modifier = Modifier
                .background(pcBila.copy(alpha = 0.06f), CircleShape)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) { otevreno = true }
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                vybrany.zkratka,
                style = MaterialTheme.typography.labelLarge,
                color = pcMicek,
                fontSize = 15.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            Text(
                "▾",
                modifier = Modifier.padding(start = 6.dp),
                color = pcMicek,
                fontSize = 13.sp,
            )
        }

        DropdownMenu(
            expanded = otevreno,
            onDismissRequest = { otevreno = false },
            containerColor = pcCerna,
        ) {
            // An item is highlighted in pcMicek when it equals vybrany. If vybrany is not in the
            // list, no item is highlighted.
            for (jazyk in JAZYKY_APLIKACE) {
                // zmen runs before the menu closes, and nothing here changes vybrany.
                DropdownMenuItem(
                    text = {
                        Text(
                            jazyk.zkratka,
                            color = if (jazyk == vybrany) pcMicek else pcBila,
                        )
                    },
                    onClick = {
                        zmen(jazyk)
                        otevreno = false
                    },
                )
            }
        }
    }
}

/*
 * Builds a theme chooser. A 42 dp circle shows the swatch of the current theme from
 * LocalMotivAplikace, and tapping it opens a dropdown listing every entry in MOTIVY. Picking an
 * entry passes its id and the Android context to VolbaMotivu.nastav, then closes the menu. The
 * trigger and each menu row draw their swatch through UkazkaMotivu, so each theme looks the same
 * at either size. The only local state is the open flag, which the trigger, the dismiss callback
 * and the item clicks share.
 */
// Theme picker: a tappable circle that opens a dropdown list of the available themes,
// and a preview circle that draws one theme's colours.
@Composable
fun VolbaMotivu() {
    // Remembered so the menu stays open across recompositions; only a dismiss or an item click
    // sets it back to false.
    var otevreno by remember { mutableStateOf(false) }
    // Read during composition because the item onClick lambda is not composable and cannot read a
    // CompositionLocal itself.
    val kontext = LocalContext.current
    // One string serves as the trigger's accessibility description and as the menu header.
    val popis = stringResource(R.string.vzhled)
    Box {
        // With indication set to null, tapping the circle shows no ripple.
        Box(
            modifier = Modifier
                .size(42.dp)
                .background(pcBila.copy(alpha = 0.06f), CircleShape)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { otevreno = true }
                .semantics { contentDescription = popis },
            contentAlignment = Alignment.Center
        ) {
            UkazkaMotivu(LocalMotivAplikace.current, velikost = 22.dp)
        }
        // As a sibling of the trigger inside the outer Box, the menu anchors to that Box.
        DropdownMenu(
            expanded = otevreno,
            onDismissRequest = { otevreno = false },
            containerColor = pcCerna
        ) {
            // A dimmed header that cannot be clicked.
            Text(
                popis,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                color = pcBila.copy(alpha = 0.55f),
                fontSize = 12.sp,
                style = MaterialTheme.typography.labelLarge
            )
            MOTIVY.forEach { motiv ->
                val vybrano = motiv.id == VolbaMotivu.id
                // The click applies the theme before closing the menu.
                DropdownMenuItem(
                    text = {
                        Text(
                            nazevMotivu(motiv),
                            color = if (vybrano) pcMicek else pcBila,
                            fontSize = 15.sp,
                            fontWeight = if (vybrano) FontWeight.Bold else FontWeight.Normal,
                            style = MaterialTheme.typography.labelMedium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    },
                    onClick = {
                        VolbaMotivu.nastav(kontext, motiv.id)
                        otevreno = false
                    },
                    leadingIcon = { UkazkaMotivu(motiv, velikost = 16.dp) }
                )
            }
        }
    }
}

@Composable
internal fun UkazkaMotivu(motiv: MotivAplikace, velikost: Dp) {
    Box(
        modifier = Modifier
            .size(velikost)
            .background(motiv.pozadi, CircleShape)
            .border(1.5.dp, pcBila.copy(alpha = 0.35f), CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // The inner dot is 45% of the swatch size: 9.9 dp in the 22 dp trigger swatch and 7.2 dp
        // in a 16 dp menu icon.
        Box(
            modifier = Modifier
                .size(velikost * 0.45f)
                .background(motiv.zvyrazneni, CircleShape)
        )
    }
}

/** Vrátí zobrazovaný název motivu. */
@Composable
fun nazevMotivu(motiv: MotivAplikace): String = when (motiv.id) {
    "cerna" -> stringResource(R.string.motiv_cerna)
    "tyrkysova" -> stringResource(R.string.motiv_tyrkysova)
    "oranzova" -> stringResource(R.string.motiv_oranzova)
    "ruzova" -> stringResource(R.string.motiv_ruzova)
    "pulnoc" -> stringResource(R.string.motiv_pulnoc)
    else -> "Skoretap"
}

/** Bezpečně načte výčtovou hodnotu podle názvu; při chybě nebo chybějící hodnotě vrátí výchozí. */
internal inline fun <reified T : Enum<T>> vyctem(ulozene: String?, vychozi: T): T =
    ulozene?.let { runCatching { enumValueOf<T>(it) }.getOrNull() } ?: vychozi

/*
 * Renders a generic labelled selector: a rounded pill shows the current value and opens a menu of
 * all items when tapped. Items are turned into text by the caller's text function and can carry an
 * optional coloured dot from tecka. Picking an item calls zmen and closes the menu. The selected
 * value is never stored here, so the caller must feed the new value back in as vybrana.
 */
// Dropdown field: a label above a clickable pill that opens a menu of items.
@Composable
private fun <T> Rolovaci(
    label: String,
    polozky: List<T>,
    vybrana: T,
    text: @Composable (T) -> String,
    modifier: Modifier = Modifier,
    tecka: ((T) -> Color)? = null,
    zmen: (T) -> Unit,
) {
    // Only the open or closed state lives here. If the caller ignores zmen and keeps passing the
    // old vybrana, the pill keeps showing the old item.
    var otevreno by remember { mutableStateOf(false) }
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(label, style = MaterialTheme.typography.bodyMedium, color = pcBila.copy(alpha = 0.7f), fontSize = 13.sp)
        Box {
            // This remembered source, together with indication = null, makes the pill clickable
            // without a ripple or other press feedback.
            val source = remember { MutableInteractionSource() }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(pcBila.copy(alpha = 0.06f), CircleShape)
                    .clickable(interactionSource = source, indication = null) { otevreno = true }
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The dot is a 12dp circle: an empty box sized only by 6dp padding on every side,
                // with an 8dp gap outside the coloured background.
                if (tecka != null) {
                    Box(
                        Modifier
                            .padding(end = 8.dp)
                            .background(tecka(vybrana), CircleShape)
                            .padding(6.dp)
                    )
                }
                // weight(1f) lets the text fill the free width and push the arrow to the right
                // edge. maxLines = 1 keeps the pill one line high.
                Text(text(vybrana), style = MaterialTheme.typography.labelLarge, color = pcBila, fontSize = 15.sp, maxLines = 1, modifier = Modifier.weight(1f))
                Text("▾", color = pcMicek, fontSize = 13.sp)
            }
            // The menu anchors to the enclosing Box, so it opens at the pill. A tap outside closes
            // it through onDismissRequest.
            DropdownMenu(
                expanded = otevreno,
                onDismissRequest = { otevreno = false },
                containerColor = pcCerna,
            ) {
                // Items appear in list order, and an empty list gives an empty menu. The highlight
                // compares items with ==, so several items equal to vybrana would all be
                // highlighted.
                polozky.forEach { polozka ->
                    DropdownMenuItem(
                        text = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                if (tecka != null) {
                                    Box(
                                        Modifier
                                            .padding(end = 8.dp)
                                            .background(tecka(polozka), CircleShape)
                                            .padding(6.dp)
                                    )
                                }
                                // The selected item is highlighted
                                Text(text(polozka), color = if (polozka == vybrana) pcMicek else pcBila)
                            }
                        },
                        onClick = { zmen(polozka); otevreno = false },
                    )
                }
            }
        }
    }
}

/*
 * Switches the app's language to a given language tag, picking the mechanism by Android version.
 */
// Sets the application language: the system locale API on Android 13+, otherwise the
// language is stored and the activity, if any, is recreated.
fun nastavJazykAplikace(kontext: Context, kod: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // runCatching swallows any failure while setting the locale, and a missing LocaleManager
        // skips the assignment, so this branch does not throw.
        runCatching { kontext.getSystemService(LocaleManager::class.java)?.applicationLocales =
            LocaleList.forLanguageTags(kod) }
    } else {
        // With a non-Activity context the code is only stored and nothing is recreated.
        JazykStarsiAndroid.uloz(kontext, kod)
        (kontext as? Activity)?.recreate()
    }
}

/*
 * Renders the account area of the setup screen: with an account it shows the stored email and
 * optional name beside a sign-out button, otherwise an email and password form. The form keeps its
 * input in composition state and runs the suspend sign-in callback in a coroutine tied to this
 * composable. The callback's returned text becomes the status line under the fields.
 */
/**
 * The account is read only; this composable never changes it, so the switch between views depends
 * on the caller passing a new value after prihlas or odhlas.
 */
@Composable fun Prihlaseni(ucet: UlozisteUctu.Ucet?, prihlas: suspend (String, String) -> String?, odhlas: () -> Unit) {
    // Přihlášený účet zobrazí jen e-mail, případně jméno, a vpravo Odhlásit.
    // Přihlašovací pole se zobrazí jen bez účtu.
    if (ucet != null) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(text = ucet.email, color = pcBila, fontSize = 15.sp, style = MaterialTheme.typography.bodyLarge)
                // The name line appears only for a non-blank name, so an account with just an
                // email shows a single line.
                if (ucet.jmeno.isNotBlank()) Text(text = stringResource(R.string.prihlasen_jako, ucet.jmeno), color = pcBila.copy(alpha = 0.55f), fontSize = 12.sp, style = MaterialTheme.typography.bodyMedium)
            }
            TextButton(onClick = odhlas) { Text(stringResource(R.string.odhlasit), color = pcBila) }
        }
        // Returning early means the form's remembered state only enters composition while no
        // account is passed, so it starts empty each time the form reappears.
        return
    }
    // Email and password use rememberSaveable and survive configuration changes, while error and
    // busy use plain remember and reset to null and false.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // scope vzniká v těle composable; v onClick se rememberCoroutineScope() volat nedá.
    val scope = rememberCoroutineScope()
    // Editing either field clears the error, so the grey description returns as soon as the user
    // types.
    Jmeno(email, stringResource(R.string.email)) { email = it; error = null }
    OutlinedTextField(value = password, onValueChange = { password = it; error = null }, modifier = Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.heslo)) }, visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), singleLine = true, colors = OutlinedTextFieldDefaults.colors(focusedTextColor = pcBila, unfocusedTextColor = pcBila, cursorColor = pcMicek, focusedBorderColor = pcMicek, unfocusedBorderColor = pcBila.copy(alpha = 0.35f), focusedLabelColor = pcMicek, unfocusedLabelColor = pcBila.copy(alpha = 0.6f)))
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // Chyba přihlášení v červené, jinak šedý popis.
        Text(text = error ?: stringResource(R.string.prihlaseni_popis), modifier = Modifier.weight(1f), color = if (error != null) pcCervena else pcBila.copy(alpha = 0.5f), fontSize = 12.sp, style = MaterialTheme.typography.bodyMedium)
        // busy stays true for the whole suspend call, keeping the button disabled, and the button
        // is also disabled while either field is blank.
        TextButton(onClick = { scope.launch { busy = true; error = prihlas(email, password); busy = false } }, enabled = !busy && email.isNotBlank() && password.isNotBlank()) { Text(stringResource(R.string.prihlasit), color = pcMicek, fontSize = 15.sp) }
    }
}

/*
 * Wraps reads and writes of Compose MutableState holders for the setup, account and login screens,
 * so each field is read or written through one named function. The login launcher ties them
 * together. It sets the busy flag, then runs the suspend callback in the given scope with the
 * current name and password. It stores the returned message in the error state, or an empty string
 * when the result is null, and always clears the busy flag afterwards.
 */
// Čtení a zápis stavů přihlašovací obrazovky.
internal fun PrihlaseniGet294(u: MutableState<String>): String = u.value
internal fun PrihlaseniGet298(u: MutableState<String>): String = u.value
internal fun PrihlaseniGet301(u: MutableState<String>): String = u.value

private fun PrihlaseniGetBool304(u: MutableState<Boolean>): Boolean = u.value
internal fun PrihlaseniSetBool305(u: MutableState<Boolean>, v: Boolean) { u.value = v }

// Označí přihlašování jako probíhající a spustí ho v korutině.
private fun PrihlaseniSpustit(
    scope: CoroutineScope,
    probiha: MutableState<Boolean>,
    klikNaPokracovat: suspend (String, String) -> String?,
    jmeno: MutableState<String>,
    heslo: MutableState<String>,
    chyba: MutableState<String>,
) {
    // The flag is set synchronously before launch, so observers see the busy state at once, even
    // before the coroutine first runs.
    PrihlaseniSetBool305(probiha, true)
    scope.launch {
        try {
            // Name and password are read when the coroutine executes, not when it is launched. A
            // null result writes an empty string, which clears an earlier error. If the callback
            // throws, the error state is left unchanged.
            PrihlaseniSet302(chyba, klikNaPokracovat(PrihlaseniGet294(jmeno), PrihlaseniGet298(heslo)) ?: "")
        } finally {
            // In finally, the busy flag is reset after a normal return, an exception or a
            // cancellation of the scope.
            PrihlaseniSetBool305(probiha, false)
        }
    }
}

internal fun ObrazovkaPripravySet20(u: MutableState<String>, v: String) { u.value = v }
internal fun ObrazovkaPripravySet25(u: MutableState<String>, v: String) { u.value = v }
internal fun ObrazovkaPripravySet30(u: MutableState<String>, v: String) { u.value = v }
internal fun ObrazovkaPripravySet35(u: MutableState<String>, v: String) { u.value = v }
internal fun ObrazovkaPripravySet39(u: MutableState<Barva>, v: Barva) { u.value = v }
internal fun ObrazovkaPripravySet43(u: MutableState<Barva>, v: Barva) { u.value = v }
private fun ObrazovkaPripravySet47(u: MutableState<TymId?>, v: TymId?) { u.value = v }
internal fun ObrazovkaPripravySet67(u: MutableState<Shoda>, v: Shoda) { u.value = v }
internal fun ObrazovkaPripravySet75(
    u: MutableState<ProhazovaniStran>,
    v: ProhazovaniStran,
) {
    u.value = v
}
internal fun ObrazovkaPripravySet83(u: MutableState<Format>, v: Format) { u.value = v }
/**
 * The setter takes null, so the stored value can be cleared as well as set.
 */
internal fun ObrazovkaPripravySet120(u: MutableState<Long?>, v: Long?) { u.value = v }
internal fun ObrazovkaPripravySet124(u: MutableState<String>, v: String) { u.value = v }
internal fun ObrazovkaPripravySet128(u: MutableState<String>, v: String) { u.value = v }
internal fun ObrazovkaPripravySet144(u: MutableState<String>, v: String) { u.value = v }
internal fun ObrazovkaPripravySet152(u: MutableState<String>, v: String) { u.value = v }

// --- Účet PadelScore -------------------------------------------------------

internal fun UcetPadelScoreSet174(u: MutableState<String>, v: String) { u.value = v }

private fun MujProfilSet205(u: MutableState<String>, v: String) { u.value = v }

private fun MujProfilSet209(u: MutableState<String>, v: String) { u.value = v }

private fun PrihlaseniSet295(u: MutableState<String>, v: String) { u.value = v }
internal fun PrihlaseniSet299(u: MutableState<String>, v: String) { u.value = v }
internal fun PrihlaseniSet302(u: MutableState<String>, v: String) { u.value = v }
