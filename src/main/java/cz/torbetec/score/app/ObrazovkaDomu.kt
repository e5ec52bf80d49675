/*
 * Builds two stateless Compose screens, a home screen and an account screen. Every piece of data
 * arrives as a parameter and every user action goes back out through a callback, so the caller
 * owns navigation and storage. The home screen splits the stored match records into unfinished and
 * finished lists, greets the user and lays out link tiles. Those tiles come from the private
 * helpers DvaVedleSebe, which pairs two slots at equal width, and Dlazdice, which draws one
 * tappable tile. The account screen stacks profile editing, an optional server-account section and
 * a login section, and passes its suspend callbacks unchanged to child composables.
 */
package cz.torbetec.score.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.data.UlozisteNastaveni
import cz.torbetec.score.data.UlozisteServeru
import cz.torbetec.score.data.UlozisteUctu
import cz.torbetec.score.data.UlozisteZapasu

/** Domovská obrazovka: rozehrané a dohrané zápasy, nový zápas a odkazy na další obrazovky
 * (Moje zápasy, Můj účet, souhlasy, otázky). */


@Composable

fun ObrazovkaDomu(
    zapasy: List<UlozisteZapasu.Zaznam>,
    profil: UlozisteNastaveni.Profil,
    ucetServeru: UlozisteServeru.Ucet?,
    ucetUctu: UlozisteUctu.Ucet?,
    pokracovat: (UlozisteZapasu.Zaznam) -> Unit,
    zahodit: (id: String) -> Unit,
    novy: () -> Unit,

    mojeZapasy: () -> Unit,
    zTurnaje: () -> Unit,
    mujUcet: () -> Unit,
    souhlasy: () -> Unit,
    otazky: () -> Unit,
) {
    // The context is read here, in composable scope, because LocalContext cannot be read from
    // inside click lambdas. The language-change and browser-launch handlers run later, outside
    // composition, and use this captured value.
    val kontext = LocalContext.current
    // Each record lands in exactly one of the two lists and keeps its original order. For example,
    // three records with one finished give two unfinished and one finished. Both lists are
    // recomputed on every recomposition.
    val rozehrane = zapasy.filter { !it.dohrany }
    val dohrane = zapasy.filter { it.dohrany }

    // The outer Box paints the black background across the whole screen and centres the narrower
    // column horizontally at the top.
    Box(
        Modifier
            .fillMaxSize()
            .background(pcCerna),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The column is capped at 720dp before it is told to fill the screen. On a 1000dp-wide
        // display the column is 720dp wide and centred; on a 400dp phone it takes the full 400dp.
        // Scrolling is applied before padding, so the padding scrolls together with the content.
        Column(
            Modifier
                .widthIn(max = 720.dp)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Logo vlevo, jazyk+vzhled vpravo
            Row(
                Modifier
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the logo all the leftover width, which pushes the theme and
                // language controls to the right edge.
                LogoSkoretap(Modifier .weight(1f))
                // The language of the first configured locale is looked up with jazykAplikace.
                // When that returns null, the first entry of JAZYKY_APLIKACE is used instead, so
                // VolbaJazyka always receives a non-null selection.
                val jazyk = jazykAplikace(LocalConfiguration.current.locales[0].language) ?: JAZYKY_APLIKACE.first()
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    VolbaMotivu()
                    // This screen keeps no language state of its own. The chosen code is handed to
                    // nastavJazykAplikace, and the new selection is read back from the
                    // configuration on a later composition.
                    VolbaJazyka(jazyk, { zvoleny: JazykAplikace ->
                        nastavJazykAplikace(kontext, zvoleny.kod)
                    } )
                }
            }
            // Uvítací pozdrav: jméno z profilu, jinak křestní jméno z účtu serveru, jinak obecně "Vítej".
            val jmeno = profil.jmeno.ifBlank {
                // This fallback runs only when the profile name is blank. It keeps the text before
                // the first space, so a two-word server name gives its first word. A name with no
                // space is kept whole, and a missing account yields an empty string.
                ucetServeru?.jmeno?.substringBefore(' ').orEmpty()
            }
            // A non-blank name is inserted into the domu_ahoj format string; an empty name falls
            // through to the generic domu_vitej text.
            NadpisObrazovky(
                if (jmeno.isNotBlank()) stringResource(R.string.domu_ahoj, jmeno)
                else stringResource(R.string.domu_vitej),
                Modifier.padding(top = 8.dp),
            )
            // Upozornění na novější verzi aplikace.
            NovaVerze()
            // Velké tlačítko pro nový zápas.
            Button(
                onClick = novy,
                modifier = Modifier.fillMaxWidth().height(62.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = pcMicek,
                    contentColor = pcCerna,
                ),
            ) { Text(stringResource(R.string.domu_novy), fontWeight = FontWeight(900), fontSize = 19.sp) }
            // Each section, heading included, is emitted only when its list has entries, so a
            // heading never appears without rows beneath it.
            if (rozehrane.isNotEmpty()) {
                MalyNadpis(stringResource(R.string.rozehrane_zapasy), Modifier .padding(top = 8.dp))
                // The resume callback receives the whole record, while the discard callback
                // receives only its id.
                rozehrane.forEach { z ->
                    RadekZapasu(
                        z,
                        { pokracovat(z) },
                        { zahodit(z.id) },
                    )
                }
            }
            if (dohrane.isNotEmpty()) {
                MalyNadpis(stringResource(R.string.dohrane_zapasy), Modifier .padding(top = 8.dp))
                Text(
                    stringResource(R.string.dohrane_popis),
                    color = pcBila.copy(alpha = 0.55f),
                    fontSize = 13.sp,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Finished matches use the same two callbacks as unfinished ones, so tapping a
                // finished match also goes through pokracovat.
                dohrane.forEach { z -> RadekZapasu(z, { pokracovat(z) }, { zahodit(z.id) }) }
            }
            // The empty hint appears only when there are no records at all, which is exactly when
            // both sections above were skipped.
            if (zapasy.isEmpty()) {
                Text(
                    stringResource(R.string.domu_nic),
                    color = pcBila.copy(alpha = 0.55f),
                    fontSize = 14.sp,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Odkazy na další obrazovky
            MalyNadpis(stringResource(R.string.domu_sekce_zapasy), Modifier .padding(top = 12.dp))
            // Inside each slot, it is the fillMaxWidth modifier supplied by DvaVedleSebe. Passing
            // it on as the tile's modifier makes each tile fill its half of the row.
            DvaVedleSebe(
                levy = {
                    Dlazdice(
                        stringResource(R.string.moje_zapasy_tlacitko),
                        stringResource(R.string.dl_moje),
                        mojeZapasy,
                        it,
                    )
                },
                pravy = {
                    Dlazdice(
                        stringResource(R.string.z_turnaje_tlacitko),
                        stringResource(R.string.dl_turnaj),
                        zTurnaje,
                        it,
                    )
                },
            )
            // The left slot holds the camera tile: a phone that films the match types the code
            // here. The web tile takes the right half and lines up with the tiles above it.
            DvaVedleSebe(
                levy = ComposableSingletonsObrazovkaDomu.kameraDlazdice,
                pravy = {
                    Dlazdice(
                        "aplikace.example",
                        stringResource(R.string.dl_web),
                        {
                            // If no installed app can handle the view intent, startActivity
                            // throws. runCatching swallows that exception, so the tap does nothing
                            // instead of crashing the screen.
                            runCatching {
                                kontext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://aplikace.example/ucet.html")))
                            }
                        },
                        it,
                    )
                },
            )
            MalyNadpis(stringResource(R.string.domu_sekce_nastaveni), Modifier .padding(top = 12.dp))
            // Propojovací stav zelená = napojeno, tlumeně bílá = ne.
            val jeNavazano = (ucetServeru != null) || (ucetUctu != null)
            // The account counts as linked when either account object is present. This tile always
            // receives a colour, so its dot always shows: full pcMicek when linked, or white at
            // 30% opacity when not.
            Dlazdice(
                stringResource(R.string.muj_ucet),
                stringResource(if (jeNavazano) R.string.dl_ucet_ano else R.string.dl_ucet_ne),
                mujUcet,
                Modifier.fillMaxWidth(),
                if (jeNavazano) pcMicek else pcBila.copy(alpha = 0.3f),
            )
            DvaVedleSebe(
                levy = {
                    Dlazdice(
                        stringResource(R.string.souhlasy_nadpis),
                        stringResource(R.string.dl_souhlasy),
                        souhlasy,
                        it,
                    )
                },
                pravy = {
                    Dlazdice(
                        stringResource(R.string.faq_nadpis),
                        stringResource(R.string.dl_otazky),
                        otazky,
                        it,
                    )
                },
            )

            // The bottom spacer leaves room after the last tiles once the column is scrolled to
            // its end.
            Spacer(Modifier.height(24.dp))
        }
    }
}

/** Dvě položky vedle sebe, každá se stejnou šířkou. */

@Composable
private fun DvaVedleSebe(
    levy: @Composable (Modifier) -> Unit,
    pravy: @Composable (Modifier) -> Unit,
) {
    // Top alignment keeps the tops of the two tiles level even when one subtitle wraps to more
    // lines than the other.
    Row(
        Modifier .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Both boxes have weight 1f, so they split the width left after the 12dp gap equally. A
        // 400dp row, for example, gives each box 194dp.
        Box(Modifier .weight(1f), contentAlignment = Alignment.TopStart) { levy(Modifier .fillMaxWidth()) }
        Box(Modifier .weight(1f), contentAlignment = Alignment.TopStart) { pravy(Modifier .fillMaxWidth()) }
    }
}

/** Odkaz na další obrazovku: lehce průhledné pozadí, zaoblené rohy a zelené "›" napravo. */
@Composable
internal fun Dlazdice(
    titulek: String,
    podtitulek: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier ,
    /** Barva kroužku před nadpisem; bez kroužku, když je null. */
    barva: Color? = null,
) {
    // The caller's modifier comes first, so its width constraint governs the tile. A 96dp minimum
    // height keeps tiles roughly even when subtitles differ in length. Because clickable sits
    // before padding, the whole tile, padding included, responds to taps.
    Column(
        modifier
            .heightIn(min = 96.dp)
            .background(pcBila.copy(alpha = 0.06f), RoundedCornerShape(18.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The dot and its 8dp gap are drawn only when a colour is given. On the home screen
            // only the account tile passes one.
            if (barva != null) {
                Box(
                    Modifier
                        .size(10.dp)
                        .background(barva, CircleShape),
                )
                Spacer(Modifier.width(8.dp))
            }
            // With weight(1f), the title takes the space between the dot and the chevron. A long
            // title wraps to two lines and is then ellipsized, so the chevron always stays
            // visible.
            Text(
                titulek,
                Modifier .weight(1f),
                color = pcBila,
                fontSize = 17.sp,
                fontFamily = archivoNadpis,
                fontWeight = FontWeight(900),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Text("›", color = pcMicek, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        // The subtitle is capped at three lines, which bounds tile height together with the
        // two-line title.
        Text(
            podtitulek,
            color = pcBila.copy(alpha = 0.6f),
            fontSize = 13.sp,
            lineHeight = 17.sp,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Obrazovka účtu: profil, účet na serveru a přihlášení. */

@Composable
fun ObrazovkaUctu(

    profil: UlozisteNastaveni.Profil,

    ulozProfil: (String, String) -> Unit,

    propojeno: Boolean,

    ucetServeru: UlozisteServeru.Ucet?,

    prihlasGooglem: suspend (aktivita: Activity) -> String,

    odhlasServer: () -> Unit,

    smazUcetServeru: suspend () -> String,

    ucetUctu: UlozisteUctu.Ucet?,

    prihlas: suspend (String, String) -> String?,

    odhlas: () -> Unit,

    zpet: () -> Unit,

) {
    // The account screen reuses the home screen's shell: a full-screen black Box and a centred
    // column capped at 720dp.
    Box(
        Modifier
            .fillMaxSize()
            .background(pcCerna),
        contentAlignment = Alignment.TopCenter,
    ) {
        Column(
            Modifier
                .widthIn(max = 720.dp)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Logo vlevo, zpět vpravo
            Row(
                Modifier
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                LogoSkoretap(Modifier .weight(1f))
                TextButton(
                    onClick = zpet,
                ) { Text(stringResource(R.string.zpet), color = pcBila, fontSize = 16.sp) }
            }
            NadpisObrazovky(stringResource(R.string.muj_ucet))
            MalyNadpis(stringResource(R.string.profil_nadpis), Modifier .padding(top = 8.dp))
            MujProfil(profil, ulozProfil)
            // Účet na serveru se ukazuje jen při propojení.
            if (propojeno) {
                // The suspend callbacks are passed through without being called here. This screen
                // launches no coroutine, so running them is left to UcetPadelScore.
                MalyNadpis(stringResource(R.string.ucet_padel_score), Modifier .padding(top = 12.dp))
                UcetPadelScore(
                    ucetServeru,
                    prihlasGooglem,
                    odhlasServer,
                    smazUcetServeru,
                )
            }
            // Přihlášení e-mailem a heslem; nadpis podle stavu propojení.
            MalyNadpis(
                stringResource(
                    if (propojeno) R.string.propojeni_padel_cesko else R.string.prihlaseni,
                ),
                Modifier .padding(top = 12.dp),
            )
            // The email-and-password login section is always shown, whatever the value of
            // propojeno; only the heading above it changes.
            Prihlaseni(ucetUctu, prihlas, odhlas)
            Spacer(Modifier.height(24.dp))
        }
    }
}
