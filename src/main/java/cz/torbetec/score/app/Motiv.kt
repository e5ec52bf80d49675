/*
 * Defines the app's fixed colours, its selectable colour motifs, the team colours and the
 * Archivo-based typography, and wraps content in a Material 3 dark theme built from them.
 * MotivPadelScore provides the chosen MotivAplikace through LocalMotivAplikace. The composable
 * getters pcMicek, pcCerna and skNoc, and the colour scheme from schema, therefore all follow that
 * same motif. Team colours and their string IDs come from plain functions that work outside
 * composition, while nazevBarvy and the motif getters must run inside it. Layout direction follows
 * the first configured locale unless the caller opts out.
 */
package cz.torbetec.score.app

import android.text.TextUtils
import android.view.View
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.sp
import cz.torbetec.score.R
import cz.torbetec.score.core.Barva

/**
 * Vizuální identita aplikace: barvy, motivy, písma, typografie a barevné schéma.
 */

// ────────────────────────── Barvy: krajina ──────────────────────────

/** Červená — sekundární a chybová barva schématu. */
val pcCervena = Color(0xFFE30613)

/** Bílá. */
val pcBila = Color(0xFFFFFFFF)

/**
 * A fixed darker blue that does not change with the active motif.
 */
val pcModraTmava = Color(0xFF002F60)

/** Akcent / `primary`. */
val pcModraSvetla = Color(0xFF1A5490)

/**
 * A fixed darker red that does not change with the active motif.
 */
val pcCervenaTmava = Color(0xFFB8050F)

// Značkové barvy.
val znackaMicek: Color = Color(0xFFC8F000)
/**
 * The same value as the background of the first motif. It is the text colour for the light team
 * colours yellow and white in barvaTymu.
 */
val znackaCerna: Color = Color(0xFF14141A)   // text na světlých barvách týmů

/** Poloprůhledná bílá pro čáry kurtu. */
val skCaraKurtu = Color(0x17FFFFFF)

/** Nabízené barevné motivy aplikace; první je výchozí. */
val MOTIVY: List<MotivAplikace> = listOf(
    MotivAplikace("skoretap",
        pozadi = Color(0xFF14141A), noc = Color(0xFF0A0E18), zvyrazneni = znackaMicek, plocha = Color(0xFF23232B)),
    MotivAplikace("pulnoc",
        Color(0xFF0B1626), Color(0xFF060E1A), zvyrazneni = znackaMicek, plocha = Color(0xFF16243A)),
    MotivAplikace("cerna",
        Color(0xFF000000), Color(0xFF000000), zvyrazneni = znackaMicek, plocha = Color(0xFF1A1A1A)),
    MotivAplikace("oranzova",
        Color(0xFF17120E), Color(0xFF0E0A07), zvyrazneni = Color(0xFFFF9F1C), plocha = Color(0xFF2A211A)),
    MotivAplikace("tyrkysova",
        Color(0xFF0B1716), Color(0xFF060F0E), zvyrazneni = Color(0xFF35E0C8), plocha = Color(0xFF162A28)),
    MotivAplikace("ruzova",
        Color(0xFF160E1A), Color(0xFF0D0710), zvyrazneni = Color(0xFFFF5FA2), plocha = Color(0xFF2A1A30))
)

/** Aktivní motiv; výchozí je první z [MOTIVY]. */
val LocalMotivAplikace = staticCompositionLocalOf { MOTIVY.first() }

/**
 * Maps each team colour to a main fill (zaklad), a lighter variant (zvyraznena) and a readable text
 * colour (text). The `when` is an exhaustive expression, so adding a Barva value will not compile
 * until a branch exists here and in idNazvuBarvy.
 */
fun barvaTymu(barva: Barva): BarvaTymu = when (barva) {
    // Reads pcModra, which is declared further down. This is fine because the function runs only
    // after the file's top-level values are initialised.
    Barva.MODRA -> BarvaTymu(
        zaklad = pcModra,
        zvyraznena = pcModraSvetla,
        text = pcBila
    )
    Barva.CERVENA -> BarvaTymu(
        zaklad = pcCervena,
        zvyraznena = Color(0xFFFF3B2F),
        text = pcBila
    )
    Barva.ZELENA -> BarvaTymu(
        zaklad = Color(0xFF1E7A3C),
        zvyraznena = Color(0xFF2FA757),
        text = pcBila
    )
    // Yellow is light, so its text uses the dark znackaCerna instead of white.
    Barva.ZLUTA -> BarvaTymu(
        zaklad = Color(0xFFE0B400),
        zvyraznena = Color(0xFFFFD429),
        text = znackaCerna
    )
    Barva.BILA -> BarvaTymu(
        zaklad = Color(0xFFE9E9EE),
        zvyraznena = Color(0xFFFFFFFF),
        text = znackaCerna
    )
    Barva.CERNA -> BarvaTymu(
        zaklad = Color(0xFF23232B),
        zvyraznena = Color(0xFF3A3A46),
        text = pcBila
    )
}

/** Lokalizovaný název barvy týmu. */
@Composable fun nazevBarvy(barva: Barva): String = stringResource(idNazvuBarvy(barva))

/** ID lokalizovaného názvu týmové barvy. */
fun idNazvuBarvy(barva: Barva): Int = when (barva) {
    // Returns a resource ID instead of a string, so callers outside composition can resolve it
    // themselves. nazevBarvy wraps it with stringResource.
    Barva.MODRA -> R.string.barva_modri
    Barva.CERVENA -> R.string.barva_cerveni
    Barva.ZELENA -> R.string.barva_zeleni
    Barva.ZLUTA -> R.string.barva_zluti
    Barva.BILA -> R.string.barva_bili
    Barva.CERNA -> R.string.barva_cerni
}

// ────────────────────────── Barvy: povrchy ──────────────────────────

/** Tabulkové číslice, aby se šířka skóre při změně bodů neměnila. */
private const val TABULARNI = "tnum"

/**
 * A constant that ignores the motif, unlike the getters that follow.
 */
val pcModra = Color(0xFF003D7C)
/**
 * Reads the motif provided by the nearest MotivPadelScore, so it is only callable during
 * composition. Outside any provider it falls back to the first entry of MOTIVY.
 */
val pcMicek: Color
    @Composable get() = LocalMotivAplikace.current.zvyrazneni

val pcCerna: Color
    @Composable get() = LocalMotivAplikace.current.pozadi

val skNoc: Color
    @Composable get() = LocalMotivAplikace.current.noc

// ────────────────────────── Typografie ──────────────────────────
// Proměnné písmo Archivo: osy váhy a šířky.

val Archivo: FontFamily = FontFamily(archivo(400), archivo(500), archivo(700), archivo(800))

/** Archivo v dané váze. */
private fun archivo(vaha: Int): Font = Font(
    R.font.archivo, FontWeight(vaha),
    variationSettings = FontVariation.Settings(FontVariation.weight(vaha))
)

/**
 * Sets both the weight and width variation axes. The FontWeight is repeated so that family
 * matching by weight still selects this font.
 */
private fun archivoSirka(vaha: Int, sirka: Float): Font = Font(
    R.font.archivo, FontWeight(vaha),
    variationSettings = FontVariation.Settings(FontVariation.weight(vaha), FontVariation.width(sirka))
)

/** Archivo, váha 900, šířka 72. */
val archivoBody: FontFamily = FontFamily(archivoSirka(900, 72f))

/** Archivo, váha 900, šířka 88, pro nadpisy. */
val archivoNadpis: FontFamily = FontFamily(archivoSirka(900, 88f))

/** Archivo, váha 800, šířka 85, pro čísla. */
val archivoCisla: FontFamily = FontFamily(archivoSirka(800, 85f))

/** Instrument Serif z přibaleného souboru písma. */
val InstrumentSerif: FontFamily = FontFamily(
    Font(R.font.instrument_serif, FontWeight.Normal)
)

// Výchozí stupnice Material 3 převedená na Archivo s tabulkovými číslicemi.
private val typografie = Typography().let { base ->
    Typography(
        displayLarge = base.displayLarge.znacka(800, -0.015f),
        displayMedium = base.displayMedium.znacka(800, -0.015f),
        headlineLarge = base.headlineLarge.znacka(800, -0.015f),
        headlineMedium = base.headlineMedium.znacka(800, -0.015f),
        headlineSmall = base.headlineSmall.znacka(800, -0.015f),
        titleLarge = base.titleLarge.znacka(800, -0.015f),
        titleMedium = base.titleMedium.znacka(700, -0.01f),
        titleSmall = base.titleSmall.znacka(700, -0.01f),
        bodyLarge = base.bodyLarge.znacka(400, 0f),
        bodyMedium = base.bodyMedium.znacka(400, 0f),
        bodySmall = base.bodySmall.znacka(400, 0f),
        labelLarge = base.labelLarge.znacka(700, 0f),
        labelMedium = base.labelMedium.znacka(700, 0f),
        labelSmall = base.labelSmall.znacka(700, 0f)
    )
}

/**
 * Letter spacing scales with the style's own size. For example, a 16sp title with factor -0.01
 * gets -0.16sp. TABULARNI keeps every digit the same width.
 */
private fun TextStyle.znacka(vaha: Int, prostrkani: Float) = copy(
    fontWeight = FontWeight(vaha),
    fontFamily = Archivo,
    fontFeatureSettings = TABULARNI,
    letterSpacing = (fontSize.value * prostrkani).sp
)

// ────────────────────────── Motiv ──────────────────────────

/** Tmavé barevné schéma Material 3 sestavené z motivu. */
private fun schema(m: MotivAplikace): ColorScheme = darkColorScheme(
    primary = pcModraSvetla,
    onPrimary = pcBila,
    secondary = pcCervena,
    onSecondary = pcBila,
    tertiary = m.zvyrazneni,
    onTertiary = m.pozadi,
    background = m.pozadi,
    onBackground = pcBila,
    surface = m.pozadi,
    onSurface = pcBila,
    surfaceContainer = m.plocha,
    surfaceContainerHigh = m.plocha,
    surfaceVariant = m.plocha,
    onSurfaceVariant = Color(0xFFD7D7DE),
    outline = Color(0xFF6A6A76),
    error = pcCervena
)

/**
 * The default motif comes from VolbaMotivu; callers can pass a specific MotivAplikace to override
 * it.
 */
@Composable
fun MotivPadelScore(
    zlevaDoprava: Boolean = false,
    motiv: MotivAplikace = VolbaMotivu.motiv,
    obsah: @Composable () -> Unit,
) {
    // Při zlevaDoprava se směr rozložení nepřebírá z jazyka.
    CompositionLocalProvider(LocalMotivAplikace provides motiv) {
        // The colour scheme is rebuilt from the motif on each recomposition. Its primary and
        // secondary colours are fixed, while tertiary, background and surfaces come from the
        // motif.
        MaterialTheme(colorScheme = schema(motiv), typography = typografie) {
            // When true, the inherited LocalLayoutDirection is left untouched.
            if (zlevaDoprava) {
                obsah()
            } else {
                SmerPodleJazyka(obsah)
            }
        }
    }
}

/**
 * Směr rozložení podle jazyka z aktuální konfigurace (LocalConfiguration).
 */
@Composable
fun SmerPodleJazyka(obsah: @Composable () -> Unit) {
    // Reading the current configuration makes this recompose when the locale changes.
    val konfigurace = LocalConfiguration.current
    // Only the first locale in the list decides the direction. For example, an Arabic first locale
    // yields RTL even if an English one follows.
    val smer = if (TextUtils.getLayoutDirectionFromLocale(konfigurace.locales[0]) ==
        View.LAYOUT_DIRECTION_RTL
    ) {
        LayoutDirection.Rtl
    } else {
        LayoutDirection.Ltr
    }
    // Overrides the direction only for this subtree, so an RTL locale mirrors all of obsah.
    CompositionLocalProvider(LocalLayoutDirection provides smer) { obsah() }
}
