/*
 * Draws a shareable match card into a new fixed-size bitmap on one Canvas, layering back to front:
 * a cover-cropped photo or black fill, two darkening gradients, a corner brand mark, then a text
 * stack. The stats grid is anchored to a bottom baseline. A running y value then climbs from there
 * through the team score rows, an optional result line and the date, so each block's height
 * decides where the next one lands. Helpers draw the clipped icon tile and shorten names that do
 * not fit.
 */
package cz.torbetec.score.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface

import androidx.compose.ui.graphics.toArgb
import androidx.core.content.res.ResourcesCompat

import cz.torbetec.score.R
import cz.torbetec.score.core.SetSkore
import cz.torbetec.score.core.Studio
import cz.torbetec.score.core.TymId

/** Renderer příspěvkových karet z modelu [Studio.Data]. */
object StudioKresleni {

    /** Formát karty: story 9:16 a příspěvek 4:5. */
    enum class Format(val sirka: Int, val vyska: Int) {
        /**
         * Sizes are in pixels and become the bitmap dimensions directly; all other layout
         * constants in vykresli are absolute pixels tuned around this 1080 width.
         */
        STORY(1080, 1920),
        PRISPEVEK(1080, 1350),
    }

    /** Textová složka karty. */
    data class Texty(
        val popisky: Map<Studio.Polozka, String>,
        val hodnoty: Map<Studio.Polozka, String>,
        val nazevA: String,
        val nazevB: String,
        val vysledek: String?,
    )

    /** Roh, do kterého se kreslí společná značka karty. */
    enum class Roh(val vlevo: Boolean, val nahore: Boolean) {
        /**
         * The flags decide where the brand mark goes and also how low the stats block may sit,
         * since a bottom mark reserves space above it.
         */
        VLEVO_NAHORE(true, true),
        VPRAVO_NAHORE(false, true),
        VLEVO_DOLE(true, false),
        VPRAVO_DOLE(false, false),
    }

    /** Složí kartu do [Format]u (cover-crop fotky) z [Studio.Data] a textů [t]. */
    fun vykresli(
        kontext: Context,
        fotka: Bitmap?,
        d: Studio.Data,
        vyber: List<Studio.Polozka>,
        jmena: Boolean,
        format: Format,
        t: Texty,
        pruhledne: Boolean = false,
        logo: Roh = Roh.VPRAVO_DOLE,
    ): Bitmap {
        val w = format.sirka
        val h = format.vyska
        val sirkaF = w.toFloat()
        val vyskaF = h.toFloat()
        // ARGB_8888 keeps an alpha channel, so with pruhledne the areas not covered by gradients
        // or text stay transparent.
        val bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bm)
        val archivo = ResourcesCompat.getFont(kontext, R.font.archivo) ?: Typeface.DEFAULT
        val accent = znackaMicek.toArgb()
        val bila = pcBila.toArgb()
        val cerna = znackaCerna.toArgb()

        // fotka nebo tma jako podklad — cover-crop
        if (!pruhledne) {
            if (fotka != null) {
                // Scaling by the larger ratio makes the photo cover the whole card, and the excess
                // on one axis is cut equally from both sides. Example: a 3000×2000 photo on STORY
                // gives scale max(0.36, 0.96) = 0.96, a 1125×2000 source starting at x 937, y 0.
                val scale = maxOf(sirkaF / fotka.width, vyskaF / fotka.height)
                val srcW = (sirkaF / scale).toInt()
                val srcH = (vyskaF / scale).toInt()
                val srcX = (fotka.width - srcW) / 2
                val srcY = (fotka.height - srcH) / 2
                c.drawBitmap(
                    fotka,
                    Rect(srcX, srcY, srcX + srcW, srcY + srcH),
                    Rect(0, 0, w, h),
                    Paint(Paint.FILTER_BITMAP_FLAG),
                )
            } else {
                c.drawColor(cerna)
            }
        }
        // ztmavení spodní části karty pod textem
        c.drawRect(0f, vyskaF * 0.38f, sirkaF, vyskaF, Paint().apply {
            shader = LinearGradient(
                0f, vyskaF * 0.38f, 0f, vyskaF, 0, 0xE6000000.toInt(), Shader.TileMode.CLAMP)
        })
        // stín horního pásu
        c.drawRect(0f, 0f, sirkaF, 220f, Paint().apply {
            shader = LinearGradient(0f, 0f, 0f, 220f, 0x99000000.toInt(), 0, Shader.TileMode.CLAMP)
        })

        // značka karty se kreslí do zvoleného rohu
        val znacka = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = archivo
            setFontVariationSettings("'wght' 800")
            textSize = 44f
            color = accent
            letterSpacing = 0.06f
        }
        // Full width of the mark is a 72 px icon tile, an 18 px gap and the measured word; it is
        // used to right-align the mark against the 64 px margin.
        val znackaSirka = 72 + 18 + znacka.measureText("SKORETAP")
        val znackaX = if (logo.vlevo) 64f else sirkaF - 64f - znackaSirka
        val znackaY = if (logo.nahore) 64f else vyskaF - 64f - 72
        kresliIkonu(kontext, c, znackaX, znackaY, 72f)
        // The baseline sits 16 px below the tile's vertical centre, so the capitals sit roughly
        // centred against the icon.
        c.drawText("SKORETAP", znackaX + 72 + 18, znackaY + 72 / 2f + 16, znacka)

        // blok spodních statistik — dva sloupce, poslední řádek na spodní lince
        val vybrane = vyber.filter { it != Studio.Polozka.SKORE && it != Studio.Polozka.DATUM }
            .filter { t.hodnoty[it] != null }
        // Extra clearance kept between the lowest stat and a bottom brand mark.
        val paspodniPortretu = 56f
        // This is the baseline of the last stats row. It sits 72 px above the bottom when the mark
        // is on top; otherwise it sits above the mark plus its clearance. Example: STORY with a
        // bottom mark gives 1920 − 64 − 72 − 56 = 1728.
        val dole = if (logo.nahore) vyskaF - 72 else vyskaF - 64f - 72 - paspodniPortretu
        // Rows round up, so 5 items give 3 rows and a blokH of 450, leaving the right cell of the
        // last row empty. With no items blokH is still 30, the gap under the score rows.
        val radkyStatistik = (vybrane.size + 1) / 2
        val blokH = radkyStatistik * 140f + 30f

        val cisloPap = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = archivo
            setFontVariationSettings("'wght' 800")
            textSize = 66f
            color = accent
        }
        val popisekPap = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = archivo
            setFontVariationSettings("'wght' 500")
            textSize = 30f
            color = bila
            alpha = 190
        }
        // Each column gets half the width inside the 64 px side margins.
        val sloupecw = (sirkaF - 128f) / 2f
        vybrane.forEachIndexed { i, polozka ->
            val sloupec = i % 2
            val radek = i / 2
            val kx = 64f + sloupec * sloupecw
            // Rows are placed from the bottom, so the last row always lands on dole and earlier
            // rows step up by 140 px.
            val baseline = dole - (radkyStatistik - 1 - radek) * 140f
            c.drawText(t.popisky[polozka].orEmpty(), kx, baseline - 70f, popisekPap)
            val hodnota = t.hodnoty[polozka].orEmpty()
            // A fresh copy per value, so the shrinking below never carries over to the next item.
            val velPap = Paint(cisloPap)
            var velikost = 66f
            // Shrinks the value 2 px at a time until it fits the column with 24 px to spare, but
            // never below 34 px, so a very long value can still overflow.
            while (velPap.measureText(hodnota) > sloupecw - 24f && velikost > 34f) {
                velikost -= 2f
                velPap.textSize = velikost
            }
            c.drawText(hodnota, kx, baseline, velPap)
        }

        // řádky týmů se sety — nad statistikami, sety zarovnané vpravo
        var radekVys = dole - blokH
        if (vyber.contains(Studio.Polozka.SKORE)) {
            val setPap = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                typeface = archivo
                setFontVariationSettings("'wght' 700")
                textSize = 50f
                color = bila
            }
            val setCislo = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                typeface = archivo
                setFontVariationSettings("'wght' 800")
                textSize = 92f
                color = bila
            }
            // B is drawn first at radekVys and A 120 px above it, so team A appears on top.
            listOf(TymId.B, TymId.A).forEachIndexed { i, strana ->
                val y = radekVys - i * 120f
                val barvaLohu = barvaTymu(if (strana == TymId.A) d.barvaA else d.barvaB).zaklad.toArgb()
                c.drawRoundRect(RectF(64f, y - 52f, 86f, y + 2f), 11f, 11f, Paint().apply { color = barvaLohu })
                val jmeno = if (jmena)
                    (if (strana == TymId.A) d.hraciA else d.hraciB).joinToString(" / ")
                else (if (strana == TymId.A) t.nazevA else t.nazevB)
                // Name space shrinks by 110 px per set so the names stay clear of the set columns.
                // jmena chooses between player names joined with " / " and the titles from t.
                c.drawText(
                    zkrat(jmeno, setPap, sirkaF - 128f - 60f - d.sety.size * 110f),
                    110f, y, setPap,
                )
                d.sety.forEachIndexed { j, set: SetSkore ->
                    // The last set counts as in progress only when d.rozehranySet is true.
                    val jeAktualni = d.rozehranySet && j == d.sety.lastIndex
                    // Only a strictly higher game count for this side wins the highlight; a tie
                    // stays white.
                    val vyhral = set.get(strana) > set.get(strana.druhy)
                    // rozehraný set se nezvýrazňuje
                    setCislo.color = if (vyhral && !jeAktualni) accent else bila
                    val text = set.get(strana).toString()
                    // Each set owns a 110 px slot counted back from the right margin, with the
                    // digits centred in it. With 3 sets the first slot starts at 1080 − 64 − 330 =
                    // 686.
                    c.drawText(
                        text,
                        sirkaF - 64f - (d.sety.size - j) * 110f + (110f - setCislo.measureText(text)) / 2f,
                        y + 12f, setCislo,
                    )
                }
            }
            // Moves above both team rows; A sits at −120, so the next line lands 130 px over it.
            radekVys -= 2 * 120f + 10f
            // výsledek sedí nad skóre
            t.vysledek?.let {
                val vysPap = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    typeface = archivo
                    setFontVariationSettings("'wght' 800"); textSize = 40f; color = accent; letterSpacing = 0.04f
                }
                c.drawText(it.uppercase(), 64f, radekVys, vysPap)
                // The result uses 66 px, pushing the date higher only when a result was drawn.
                radekVys -= 66f
            }
        }
        // datum nad vším ostatním
        if (vyber.contains(Studio.Polozka.DATUM)) {
            val datPap = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                typeface = archivo; setFontVariationSettings("'wght' 500"); textSize = 32f; color = bila; alpha = 200
            }
            // Without SKORE the date sits directly at dole − blokH, just above the stats.
            c.drawText(t.hodnoty[Studio.Polozka.DATUM].orEmpty(), 64f, radekVys, datPap)
        }
        return bm
    }

    private fun kresliIkonu(kontext: Context, c: Canvas, x: Float, y: Float, strana: Float) {
        val rect = RectF(x, y, x + strana, y + strana)
        // The saved count lets restoreToCount at the end drop the rounded clip, so it does not
        // affect later drawing.
        val pocet = c.save()
        // Corner radius is 22 % of the side; the clip trims both the fill and the oversized icon.
        c.clipPath(Path().apply { addRoundRect(rect, strana * 0.22f, strana * 0.22f, Path.Direction.CW) })
        c.drawRect(rect, Paint().apply { color = pcModra.toArgb() })
        // ikona je větší než čtverec a přesahuje ho rovnoměrně na všechny strany
        ResourcesCompat.getDrawable(kontext.resources, R.drawable.ic_tuk, null)?.let { ikona ->
            val postava = strana * 108f / 72f
            // The icon is drawn at 108/72 of the side. For a 72 px tile it spans 108 px, starting
            // 18 px before x and y, and the clip hides the overflow. If the drawable is missing,
            // only the fill remains.
            val odsazeni = (postava - strana) / 2f
            ikona.setBounds(
                (x - odsazeni).toInt(), (y - odsazeni).toInt(),
                (x - odsazeni + postava).toInt(), (y - odsazeni + postava).toInt(),
            )
            ikona.draw(c)
        }
        c.restoreToCount(pocet)
    }

    private fun zkrat(text: String, p: Paint, sirka: Float): String {
        // Text that already fits is returned unchanged, with no ellipsis.
        if (p.measureText(text) <= sirka) return text
        var s = text
        // Drops one character at a time until the text plus an ellipsis fits. It stops at one
        // character, so the result can still be wider than sirka.
        while (s.length > 1 && p.measureText("$s…") > sirka) s = s.dropLast(1)
        return "$s…"
    }

}
