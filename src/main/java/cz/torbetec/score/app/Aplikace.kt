/*
 * Root composable that turns the view model's state flows into the visible screen and connects
 * each screen's callbacks to the model's methods. It collects every flow once, then chooses one
 * branch per Obrazovka value. Every screen except loading and home installs a BackHandler that
 * leaves it the way its own back button does. A pending invitation redirects to the consent screen once loading has
 * finished. A version label is drawn over whichever screen is active.
 */
package cz.torbetec.score.app

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cz.torbetec.score.BuildConfig
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay

/**
 * Hlavní obrazovka Padel Score - jen rozhoduje, kterou obrazovku zrovna ukázat.
 */
@Composable
fun Aplikace(model: ZapasViewModel = viewModel()) {
    // Each collectAsState recomposes Aplikace when its flow emits, so the screens below always
    // receive the latest snapshot of these values.
    val obrazovka by model.obrazovka.collectAsState()
    val nastaveni by model.nastaveni.collectAsState()
    val adresaWebu by model.adresaWebu.collectAsState()
    val profil by model.profil.collectAsState()
    val ucet by model.ucet.collectAsState()
    val ucetServeruStav = model.ucetServeru.collectAsState()
    val ucetServeru by ucetServeruStav
    val souhlasyStav = model.souhlasy.collectAsState()
    val souhlasy by souhlasyStav
    val partneri by model.partneri.collectAsState()
    val pozvanka by model.pozvanka.collectAsState()

    // Po načtení se obnoví přihlášení a s ním partneři.
    val nacteno = obrazovka != Obrazovka.Nacitam
    LaunchedEffect(nacteno) { if (nacteno) kontrolaPrihlaseni(model, souhlasyStav, ucetServeruStav) }
    // Pozvánka z odkazu otevře souhlasy, jakmile je aplikace načtená a souhlasy ještě nejsou otevřené.
    LaunchedEffect(pozvanka, obrazovka) {
        // The effect is keyed on both values, so it runs again whenever either one changes.
        // Excluding Nacitam makes the invitation wait until loading ends, and excluding Souhlasy
        // stops the consent screen from reopening itself. While pozvanka stays non-null, moving to
        // any other screen runs otevriSouhlasy again.
        if (pozvanka != null && obrazovka != Obrazovka.Nacitam && obrazovka != Obrazovka.Souhlasy) {
            model.otevriSouhlasy()
        }
    }

    MotivPadelScore(obrazovka == Obrazovka.Zapas) {
        // The outer Box exists so that CisloVerze can be aligned over the chosen screen.
        Box(Modifier.fillMaxSize()) {
        // Binding the value to o lets the subclass branches read their own fields, such as
        // o.zapasy, through a smart cast.
        when (val o = obrazovka) {
            // While loading, only an empty black area is shown.
            Obrazovka.Nacitam -> Box(Modifier.fillMaxSize().background(pcCerna))
            is Obrazovka.Rozehrane -> ObrazovkaDomu(o.zapasy, profil, ucetServeru, ucet, model::pokracovat, model::zahoditUlozeny, model::novyZeSeznamu, model::otevriMojeZapasy, model::otevriZTurnaje, model::otevriUcet, model::otevriSouhlasy, model::otevriCasteOtazky)
            Obrazovka.Ucet -> {
                // Back returns home instead of closing the activity, and each screen branch below
                // uses the same rule.
                BackHandler(onBack = model::zavriUcet)
                ObrazovkaUctu(
                    profil,
                    model::ulozProfil,
                    model.serverNastaven,
                    ucetServeru,
                    model::prihlasGooglem,
                    model::odhlasServer,
                    model::smazUcetServeru,
                    ucet,
                    model::prihlas,
                    model::odhlas,
                    model::zavriUcet,
                )
            }
            is Obrazovka.MojeZapasy -> {
                BackHandler(onBack = model::zpetZeSeznamuOdkazu)
                ObrazovkaMojeZapasy(
                    o.zapasy,
                    // Seznam se načítá, dokud nedošel ze serveru ani nevyšlo, proč nedojde.
                    !o.zeServeru && !o.bezSite && !o.neprihlaseny,
                    o.bezSite,
                    o.neprihlaseny,
                    model::odkazNaZapas,
                    adresaWebu,
                    model::zapomenOdkaz,
                    model::zpetZeSeznamuOdkazu,
                    o.ulozene,
                    o.prehled,
                    model::otevriUlozeny,
                )
            }
            Obrazovka.Priprava -> {
                BackHandler(onBack = model::domu)
                // Soupisku partnerů načte hned při otevření přípravy.
                LaunchedEffect(Unit) {
                    // With the Unit key this check runs only when the preparation screen enters
                    // composition. If a server account or partners appear later, the list is not
                    // reloaded here; the nactiPartnery callback passed below handles that case.
                    if (ucetServeru != null && souhlasy.partneri.isNotEmpty()) {
                        model.nactiPartnery()
                    }
                }
                // Jména partnerů podle id; bez načteného seznamu se ukáže samotné id.
                val jmenaPartneru = (partneri as? ZapasViewModel.SeznamPartneru.Ok)?.partneri
                    ?.associate { it.id to it.nazev } ?: emptyMap()
                // The roster contains only consent-window keys that are also listed partners,
                // sorted by id and paired with a name. For example, with okenka keys {c, a, b},
                // partneri {a, b} and names {a → Ana}, the result is [(a, Ana), (b, b)].
                val soupiska = souhlasy.okenka.keys.filter { it in souhlasy.partneri }
                    .sorted().map { it to (jmenaPartneru[it] ?: it) }
                // Arguments after the positional ones are named, so their order does not matter,
                // but the positional ones must keep ObrazovkaPripravy's parameter order.
                ObrazovkaPripravy(
                    nastaveni,
                    adresaWebu,
                    model::nastavAdresuWebu,
                    ucet,
                    model::prihlas,
                    model::odhlas,
                    model::zacni,
                    model::otevriMojeZapasy,
                    model::otevriZTurnaje,
                    serverUcet = ucetServeru,
                    odesilaniZapnuto = model.serverNastaven,
                    prihlasGooglem = model::prihlasGooglem,
                    odhlasServer = model::odhlasServer,
                    smazUcetServeru = model::smazUcetServeru,
                    souhlasy = souhlasy,
                    nastavSbiraniZdravi = model::nastavSbiraniZdravi,
                    otevriSouhlasy = model::otevriSouhlasy,
                    otevriCasteOtazky = model::otevriCasteOtazky,
                    nastavRozhodciho = model::nastavRozhodciho,
                    soupiska = soupiska,
                    mujProfil = profil,
                    ulozitProfil = model::ulozProfil,
                    zavriOkno = model::domu,
                )
            }
            is Obrazovka.ZTurnaje -> {
                BackHandler(onBack = model::zpetZeZTurnaje)
                ObrazovkaZTurnaje(
                    o,
                    model::hrajZTurnaje,
                    model::zrusCekaniNaStart,
                    model::obnovZTurnaje,
                    model::zpetZeZTurnaje,
                )
            }
            Obrazovka.Zapas -> {
                BackHandler(onBack = model::zpetZeZapasu)
                // The match screen receives the whole model rather than separate callbacks.
                ObrazovkaZapasu(model)
            }
            Obrazovka.CasteOtazky -> {
                BackHandler(onBack = model::zavriCasteOtazky)
                ObrazovkaCastychOtazek(model::zavriCasteOtazky)
            }
            Obrazovka.Souhlasy -> {
                BackHandler(onBack = model::zavriSouhlasy)
                // Whether a server account exists is passed to the consent screen as a single
                // flag.
                val prihlasenNaServer = ucetServeru != null
                ObrazovkaSouhlasu(
                    souhlasy,
                    prihlasenNaServer,
                    model::nastavSbiraniZdravi,
                    model::nastavNaServer,
                    partneri,
                    model::nastavPartnera,
                    model::nastavUdajPartnerovi,
                    model::mojeData,
                    model::zavriSouhlasy,
                    model::nastavOkenko,
                    pozvanka,
                    model::prijmoutPozvanku,
                    model::odmitnoutPozvanku,
                    model::prihlasGooglem,
                )
            }
        }
        // Číslo verze v rohu obrazovky.
        CisloVerze(Modifier.align(Alignment.BottomEnd))
        }
    }
}

// Po čtyřech sekundách číslo verze zmizí.
@Composable
private fun CisloVerze(modifier: Modifier) {
    // remember keeps the flag across recompositions. CisloVerze stays composed while screens
    // change, so the label hides only once per composition of Aplikace.
    var videt by remember { mutableStateOf(true) }
    // The delay runs in a coroutine tied to this composition. If the label leaves composition
    // earlier, the coroutine is cancelled.
    LaunchedEffect(Unit) { delay(4_000); videt = false }
    // The label fades in and out instead of disappearing abruptly.
    AnimatedVisibility(videt, modifier, fadeIn(), fadeOut()) {
        Text(
            BuildConfig.VERSION_NAME,
            Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
