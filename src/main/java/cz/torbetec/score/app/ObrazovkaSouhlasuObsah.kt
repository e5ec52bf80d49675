/*
 * Renders the partner-consent section of the consent screen: a heading and description, then a
 * status text or a set of switches. Which one is shown depends on the login state and the state of
 * the partner list. For a loaded list, consents whose partner id is no longer in the list come
 * first, followed by one switch per partner. Enabled partners also get a block with per-data
 * switches, a health note and a window choice. The class keeps no state of its own: each
 * recomposition reads [souhlasy] and [seznamPartneru], and every change goes back through the host
 * callbacks.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cz.torbetec.score.R
import cz.torbetec.score.core.Souhlasy

/**
 * Část obsahu obrazovky souhlasů: nastavení souhlasů s partnery
 * (po přihlášení k serveru). Stav souhlasů, seznam partnerů a callbacky přijímá z hostitele.
 */
internal class ObrazovkaSouhlasuObsah(
    private val prihlasenNaServer: Boolean,
    private val seznamPartneru: ZapasViewModel.SeznamPartneru,
    private val souhlasy: Souhlasy,
    private val nastavPartnera: (String, Boolean) -> Unit,
    private val nastavUdajPartnerovi: (String, Souhlasy.Udaj, Boolean) -> Unit,
    private val nastavOkenko: (String, Boolean?) -> Unit,
) {
    @Composable
    fun Obsah() {
        Nadpis2(stringResource(R.string.souhlas_partneri))
        Popis(stringResource(R.string.souhlas_partneri_popis))
        // Branch order matters: being signed out wins over any list state, and the empty `Ok` case
        // must be tested before the general `Ok` branch, or it would render no rows at all. An
        // empty list with stored consents goes to the general branch, so those can still be revoked.
        when {
            !prihlasenNaServer ->
                Popis(stringResource(R.string.souhlas_partneri_bez_uctu))

            seznamPartneru is ZapasViewModel.SeznamPartneru.Nacitam ->
                Popis(stringResource(R.string.souhlas_partneri_nacitam))

            seznamPartneru is ZapasViewModel.SeznamPartneru.Nepovedlo ->
                Popis(stringResource(R.string.souhlas_partneri_nenacteno))

            seznamPartneru is ZapasViewModel.SeznamPartneru.Ok &&
                    seznamPartneru.partneri.isEmpty() && souhlasy.partneri.isEmpty() ->
                Popis(stringResource(R.string.souhlas_partneri_zadny))

            seznamPartneru is ZapasViewModel.SeznamPartneru.Ok -> {
                // The set of ids from the current list is used to find stored consents that no
                // partner in the list matches.
                val aktivniId = seznamPartneru.partneri.map { it.id }.toSet()
                // Souhlas s partnerem, který už v seznamu není: řádek zůstane,
                // označený jako neaktivní a jde jen vypnout.
                souhlasy.partneri.keys.filter { it !in aktivniId }
                    .sorted()
                    .forEach { id ->
                        val poznamka = stringResource(R.string.souhlas_partner_neaktivni)
                        // Turning the switch on does nothing, so the row can only drop its
                        // consent. `remember` keyed on the callback and the id keeps the same
                        // lambda instance across recompositions.
                        val nastaveni = remember(nastavPartnera, id) { { to: Boolean -> if (!to) nastavPartnera(id, false) } }
                        Prepinac(id, poznamka, zapnuto = true, zmen = nastaveni)
                    }
                seznamPartneru.partneri.forEach { partner ->
                    val zapnuty = souhlasy.partneri.containsKey(partner.id)
                    // The URL scheme is stripped, blank parts are dropped, and the rest is joined
                    // with " · ". For example, zeme "CZ" with a blank web gives "CZ", and two
                    // blank parts give null, so the switch shows no description.
                    val popis = listOf(partner.zeme, partner.web.removePrefix("https://")
                        .removePrefix("http://"))
                        .filter { it.isNotBlank() }
                        .joinToString(" · ").ifBlank { null }
                    val nastaveni = remember(nastavPartnera, partner) { { to: Boolean -> nastavPartnera(partner.id, to) } }
                    Prepinac(partner.nazev, popis, zapnuto = zapnuty,
                        zmen = nastaveni)
                    if (zapnuty) {
                        Column(
                            Modifier.padding(start = 16.dp, bottom = 8.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            Popis(stringResource(R.string.souhlas_partner_od))
                            // Všechny údaje kromě skóre.
                            Souhlasy.Udaj.entries.filter { u -> u != Souhlasy.Udaj.SKORE }
                                .forEach { udaj ->
                                    val nazev = stringResource(when (udaj) {
                                        Souhlasy.Udaj.JMENA -> R.string.souhlas_jmena
                                        Souhlasy.Udaj.STATISTIKY -> R.string.souhlas_statistiky
                                        Souhlasy.Udaj.TEP -> R.string.souhlas_tep
                                        Souhlasy.Udaj.KROKY -> R.string.kroky
                                        else -> R.string.kalorie
                                    })
                                    // Per-data state is read fresh from [souhlasy] on each
                                    // recomposition. The per-partner value is the switch state,
                                    // and the server-level value from `naServer` is passed along
                                    // with it.
                                    val kPartnerovi = souhlasy.kPartnerovi(partner.id, udaj)
                                    val naServer = souhlasy.naServer(udaj)
                                    val nastaveniUdaje = remember(nastavUdajPartnerovi, partner, udaj) {
                                        { to: Boolean -> nastavUdajPartnerovi(partner.id, udaj, to) }
                                    }
                                    Prepinac(nazev, null, kPartnerovi,
                                        naServer, nastaveniUdaje)
                                }
                            // The note appears when any entry marked `zdravotni` is not allowed by
                            // `naServer`. All entries are checked here, including `SKORE`.
                            if (Souhlasy.Udaj.entries.any { it.zdravotni && !souhlasy.naServer(it) }) {
                                Popis(stringResource(R.string.souhlas_partner_zdravi))
                            }
                            // The window value is nullable, and the callback also accepts null, so
                            // `VolbaOkenka` can clear the choice as well as set it.
                            val okenko = souhlasy.okenko(partner.id)
                            val naOkenko = remember(nastavOkenko, partner) {
                                { to: Boolean? -> nastavOkenko(partner.id, to) }
                            }
                            VolbaOkenka(okenko, naOkenko)
                        }
                    }
                }
            }
        }
    }
}
