/*
 * Renders a transparent 1280×720 score overlay. kresli creates the frame, and skore sizes a
 * rounded panel from the optional names column and then draws one row per team through radek. The
 * helper functions place player names, shorten them and decide where the serving ball goes.
 */
package cz.torbetec.score.prenos

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import cz.torbetec.score.R
import kotlin.math.max

/**
 * Průhledný obrázek se skóre pro překryv přenosu.
 */
object Prekryv {

    /** Rozměry obrázku v pixelech. */
    const val SIRKA = 1280
    const val VYSKA = 720

    /**
     * Values are ARGB, so the leading byte is alpha: the panel is partly see-through and the ball
     * colour is opaque.
     */
    private const val PANEL = 0xD9_14141A.toInt()
    private const val MICEK = 0xFF_C8F000.toInt()
    private const val OKRAJ = 28f

    /** Největší šířka sloupce se jmény. */
    private const val MAX_JMENA = 380f

    /**
     * Vrátí rám se skóre; bez tabule zůstane prázdný. Jména se kreslí jen tehdy, když jsou
     * zapnutá a aspoň jedno z nich není prázdné.
     */
    fun kresli(kontext: Context, t: Tabule?, jmena: Boolean): Bitmap {
        // A new ARGB_8888 bitmap starts fully transparent, so everything outside the panel stays
        // see-through.
        val bitmap = Bitmap.createBitmap(SIRKA, VYSKA, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // Písmo Archivo, když se nenačte, výchozí.
        val zaklad = ResourcesCompat.getFont(kontext, R.font.archivo) ?: Typeface.DEFAULT
        val pozadi = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = PANEL }

        // Names are drawn only when the toggle is on and at least one team name is not blank. The
        // lambda adapts the Typeface extension into the paint factory that skore expects.
        t?.also { skore(canvas, it, jmena && (it.jmenoA.isNotBlank() || it.jmenoB.isNotBlank()), pozadi) { vaha, vel, bar -> zaklad.pismo(vaha, vel, bar) } }

        return bitmap
    }

    private fun Typeface.pismo(vaha: Int, velikost: Float, barva: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = this@pismo
        // The weight takes effect only if the typeface has a 'wght' variation axis.
        fontVariationSettings = "'wght' $vaha"
        textSize = velikost
        color = barva
    }

    private fun skore(
        c: Canvas,
        t: Tabule,
        jmena: Boolean,
        pozadi: Paint,
        pismo: (Int, Float, Int) -> Paint,
    ) {
        val bila = 0xFF_FFFFFF.toInt()
        val cerna = 0xFF_000000.toInt()
        val pismoJmen = pismo(700, 26f, bila)
        val micekA = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = MICEK }

        // At most one of these two is non-null, because only the serving team can get a player
        // index.
        val podavajiciA = kdoPodava(t, jmena, t.hraciA, t.podavaA)
        val podavajiciB = kdoPodava(t, jmena, t.hraciB, !t.podavaA)
        // Sloupec jmen se přizpůsobí delšímu z obou párů, nejvýš však MAX_JMENA.
        val sloupecJmen = if (!jmena) 0f else
            max(sirkaJmenu(pismoJmen, t.jmenoA, t.hraciA, podavajiciA), sirkaJmenu(pismoJmen, t.jmenoB, t.hraciB, podavajiciB))
                .coerceAtMost(MAX_JMENA) + 18f

        val vyskaBunky = 52f
        val sirkaGemu = 84f
        val vyskaRadku = 58f
        val mezera = 10f
        // This is the panel's right edge, not its width. Without names it is 28+18+26+104+84+10+28
        // = 298, so the panel spans x 28 to 298.
        val sirka = OKRAJ + 18f + sloupecJmen + 26f + (vyskaBunky * 2) + sirkaGemu + mezera + OKRAJ
        // Likewise the bottom edge: 116+30+10+28 = 184. The rows run from y 58 to 174.
        val vyska = vyskaRadku * 2 + 30f + mezera + OKRAJ
        c.drawRoundRect(RectF(OKRAJ, OKRAJ, sirka, vyska), 14f, 14f, pozadi)

        val pismoNadpis = pismo(800, 16f, MICEK).apply { letterSpacing = 0.06f }
        c.drawText("SKORETAP", OKRAJ + 12f, OKRAJ + 22f, pismoNadpis)

        val pismoCisla = pismo(800, 34f, bila).apply { textAlign = Paint.Align.CENTER }
        val pismoBodu = pismo(800, 36f, cerna).apply { textAlign = Paint.Align.CENTER }
        val yADole = OKRAJ + 30f
        // 20f is the space reserved for the ball before the server's name. It and " / " must match
        // what sirkaJmenu assumes when it measures the column.
        radek(c, vyskaRadku, jmena, sloupecJmen, micekA, vyskaBunky, pismoCisla, sirkaGemu, pismoBodu,
            pismoJmen, 20f, " / ", yADole, t.barvaA, t.jmenoA, t.hraciA, podavajiciA, t.podavaA, t.setyA, t.gemyA, t.bodyA)
        radek(c, vyskaRadku, jmena, sloupecJmen, micekA, vyskaBunky, pismoCisla, sirkaGemu, pismoBodu,
            pismoJmen, 20f, " / ", yADole + vyskaRadku, t.barvaB, t.jmenoB, t.hraciB, podavajiciB, !t.podavaA, t.setyB, t.gemyB, t.bodyB)
    }

    private fun radek(
        c: Canvas,
        vyska: Float,
        jmena: Boolean,
        sloupecJmen: Float,
        micekA: Paint,
        vyskaBunky: Float,
        pismoCisla: Paint,
        sirkaGemu: Float,
        pismoBodu: Paint,
        pismoJmen: Paint,
        vedlejsi: Float,
        oddelovac: String,
        y: Float,
        barva: Int,
        jmeno: String,
        hraci: List<String>,
        podavajici: Int?,
        podava: Boolean,
        sety: Int,
        gemy: Int,
        body: String,
    ) {
        val tecka = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = barva }
        c.drawRoundRect(RectF(OKRAJ + 10f, y + 8f, OKRAJ + 36f, y + vyska - 8f), 6f, 6f, tecka)

        var xDalsiho = OKRAJ + 46f
        if (jmena) {
            napisJmena(c, pismoJmen, sloupecJmen, vedlejsi, oddelovac, vyska, micekA, xDalsiho, y, jmeno, hraci, podavajici)
            xDalsiho += sloupecJmen
        }
        // Míček u týmu jen tehdy, když se nekreslí přímo u jména podávajícího.
        if (podava && podavajici == null) c.drawCircle(xDalsiho + 10f, y + vyska / 2, 7f, micekA)

        // Sets and games use square cells vyskaBunky wide, followed by the points tile.
        var x = xDalsiho + 26f
        val polovina = vyskaBunky / 2
        val yTextu = y + 41f
        pismoCisla.alpha = 150
        c.drawText(sety.toString(), x + polovina, yTextu, pismoCisla)
        x += vyskaBunky
        // Alpha is reset because the same paint is reused for games and for the next row.
        pismoCisla.alpha = 255
        c.drawText(gemy.toString(), x + polovina, yTextu, pismoCisla)
        x += vyskaBunky

        val plakatek = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = MICEK }
        c.drawRoundRect(RectF(x, y + 4f, x + sirkaGemu, y + vyska - 4f), 8f, 8f, plakatek)
        // Dlouhý stav bodů se zmenšuje, dokud se nevejde do políčka.
        val pismoBoduZmensene = Paint(pismoBodu)
        // Shrinks in 2 px steps from 36 until the text fits the tile minus 10 px of padding, but
        // never below 18, so very long text may still overflow.
        while (pismoBoduZmensene.measureText(body) > sirkaGemu - 10f && pismoBoduZmensene.textSize > 18f) {
            pismoBoduZmensene.textSize = pismoBoduZmensene.textSize - 2f
        }
        c.drawText(body, x + sirkaGemu / 2, y + 42f, pismoBoduZmensene)
    }

    /**
     * Jména hráčů páru oddělená oddělovačem, s míčkem před podávajícím. Když je řádek
     * širší než MAX_JMENA, zkrátí se každé jméno na svůj díl sloupce.
     */
    private fun napisJmena(
        c: Canvas, pismo: Paint, sloupec: Float, vedlejsi: Float, oddelovac: String,
        vyska: Float, micekA: Paint, x0: Float, y: Float,
        jmeno: String, hraci: List<String>, podavajici: Int?,
    ) {
        if (podavajici == null) {
            // Without a serving player, the team name is shortened to the column minus its 18 px
            // right margin.
            c.drawText(zkrat(jmeno, pismo, sloupec - 18f), x0, y + 38f, pismo)
            return
        }
        val sirkaOddelovace = pismo.measureText(oddelovac)
        // hraci is never empty here, because kdoPodava only yields an index below hraci.size.
        // Example: column 398, ball space 20, separator 30 px and two players give
        // (398-18-20-30)/2 = 165 px each.
        val sirkaKazdeho = (sloupec - 18f - vedlejsi - sirkaOddelovace * (hraci.size - 1)) / hraci.size
        // Celková šířka řádku včetně místa pro míček.
        val celkem = pismo.measureText(hraci.joinToString(oddelovac)) + vedlejsi
        var x = x0
        hraci.forEachIndexed { i, hrac ->
            if (i > 0) { c.drawText(oddelovac, x, y + 38f, pismo); x += pismo.measureText(oddelovac) }
            // The server's name is pushed right by vedlejsi to make room for the ball.
            if (i == podavajici) { c.drawCircle(x + 7f, y + vyska / 2, 7f, micekA); x += vedlejsi }
            c.drawText(if (celkem > MAX_JMENA) zkrat(hrac, pismo, sirkaKazdeho) else hrac, x, y + 38f, pismo)
            x += pismo.measureText(if (celkem > MAX_JMENA) zkrat(hrac, pismo, sirkaKazdeho) else hrac)
        }
    }

    private fun kdoPodava(t: Tabule, jmena: Boolean, hraci: List<String>, tenhleTym: Boolean): Int? =
        if (jmena && tenhleTym) t.podavajici?.takeIf { i -> i < hraci.size } else null

    private fun sirkaJmenu(pismo: Paint, jmeno: String, hraci: List<String>, podavajici: Int?): Float =
        if (podavajici == null) pismo.measureText(jmeno)
        else pismo.measureText(hraci.joinToString(" / ")) + 20f

    /** Zkrátí text na danou šířku a připojí výpustku. */
    private fun zkrat(text: String, p: Paint, sirka: Float): String {
        if (p.measureText(text) <= sirka) return text
        var k = text
        // Characters are dropped from the end until the text plus ellipsis fits. If nothing fits,
        // only "…" is returned.
        while (k.isNotEmpty() && p.measureText(k + "…") > sirka) k = k.dropLast(1)
        return "$k…"
    }
}
