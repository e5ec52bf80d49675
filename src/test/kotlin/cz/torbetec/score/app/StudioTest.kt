/*
 * Drives the photo studio opened from the end-of-match card, the live score overlay in
 * PrenosActivity and the camera link between two phones. Results are checked by decoding real
 * images. Saved files are read from h.galerie, shared files through the chooser intent, and videos
 * through the last Transformer's overlay effect. The studio helper plays a one-point free match
 * and ends it. The serving side is read by podava from screenshot pixels. The camera test pairs a
 * second host through the code the scorer shows and polls with pockej until the remote state
 * arrives. Native graphics mode is needed so bitmaps and screenshots hold real pixels.
 */
package cz.torbetec.score.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import androidx.credentials.CredentialManager
import androidx.media3.effect.OverlayEffect
import androidx.media3.transformer.Transformer
import cz.torbetec.score.Hostitel
import cz.torbetec.score.R
import cz.torbetec.score.core.TymId
import cz.torbetec.score.prenos.PrenosActivity
import java.io.File
import org.jetbrains.skia.Image
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** Fotostudio (karta, galerie, sdílení, video), překryv se skóre a kamera k zápasu. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StudioTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun t(id: Int) = app.getString(id)

    @Test
    fun kartaSFotkouZGalerieSeUloziDoGalerie() {
        val h = studio()
        h.klepni(t(R.string.studio_z_galerie))
        // vyber hands the picked file to the picker the previous tap opened.
        h.vyber(obrazek(ZELENA))
        h.klepni(t(R.string.studio_ulozit))
        assertTrue(h.mimoObrazovku().contains("toast: " + t(R.string.studio_ulozeno)))
        // single fails unless exactly one gallery item was written.
        val (hodnoty, soubor) = h.galerie.polozky.values.single()
        assertEquals("Pictures/Skoretap", hodnoty.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        // IS_PENDING 0 means the MediaStore item was finished and made visible.
        assertEquals(0, hodnoty.getAsInteger(MediaStore.MediaColumns.IS_PENDING))
        val karta = BitmapFactory.decodeFile(soubor.path)
        // The card is always 1080×1920, even from a 30×40 photo.
        assertEquals(1080 to 1920, karta.width to karta.height)
        // Mezi horním stínem a spodním ztmavením je fotka tak, jak je.
        val c = karta.getPixel(540, 600)
        // Each channel may differ by up to 8 from ZELENA's 0x2E, 0x7D and 0x32, which allows for
        // scaling.
        assertTrue(Integer.toHexString(c), listOf(Color.red(c) - 0x2E, Color.green(c) - 0x7D, Color.blue(c) - 0x32).all { it in -8..8 })
        h.konec()
    }

    @Test
    fun kartaSeSdiliPresVyberAplikace() {
        val h = studio()
        h.klepni(t(R.string.studio_sdilet))
        // Other activities may start before the chooser, so intents are skipped until
        // ACTION_CHOOSER appears.
        val vyber = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
        val posli = vyber.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "image/jpeg", posli.action to posli.type)
        // The read grant flag lets the receiving app open the shared URI.
        assertTrue(posli.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val uri = posli.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        val karta = app.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(1080 to 1920, karta.width to karta.height)
        h.konec()
    }

    @Test
    fun videoSeVyrobiSKartouJakoPrekryvem() {
        val h = studio()
        // 256 bytes stand for the video file. The saved file must match them byte for byte.
        val video = File.createTempFile("video", ".mp4").apply { writeBytes(ByteArray(256) { it.toByte() }) }
        val snimek = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888).apply { eraseColor(ZELENA) }
        // This gives the metadata retriever a green 1080×1920 frame at time 0 for this file.
        ShadowMediaMetadataRetriever.addScaledFrame(DataSource.toDataSource(app, Uri.fromFile(video)), 0, 1080, 1920, snimek)
        h.klepni(t(R.string.studio_video))
        h.vyber(video)
        h.klepni(t(R.string.studio_ulozit))
        assertTrue(h.mimoObrazovku().contains("toast: " + t(R.string.studio_ulozeno)))
        val (hodnoty, soubor) = h.galerie.polozky.values.single()
        assertEquals("Movies/Skoretap", hodnoty.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals("video/mp4", hodnoty.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertArrayEquals(video.readBytes(), soubor.readBytes())
        // Převod dostal kartu bez podkladu: průhlednou nad spodním ztmavením, tmavou pod skóre.
        val efekty = Transformer.posledni!!.sequences[0].editedMediaItems[0].effects!!.videoEffects
        // The video edit must have exactly one overlay effect with exactly one texture overlay,
        // whose bitmap is the card.
        val prekryv = efekty.filterIsInstance<OverlayEffect>().single().textureOverlays.single().bitmap
        assertEquals(1080 to 1920, prekryv.width to prekryv.height)
        // Alpha 0 in the middle and over 0x80 near the bottom match the transparent and dark bands
        // described above.
        assertEquals(0, Color.alpha(prekryv.getPixel(540, 600)))
        assertTrue(Color.alpha(prekryv.getPixel(540, 1900)) > 0x80)
        h.konec()
    }

    @Test
    fun prekryvUkazujePodavajicihoAJdeSeZapasem() {
        val h = Hostitel()
        zacni(h)
        h.klepni(t(R.string.prubeh_zapasu))
        h.klepni(t(R.string.nastaveni_zapasu))
        h.klepni(t(R.string.prenos_skore))
        assertTrue(h.aktivita is PrenosActivity)
        assertEquals(TymId.A, podava(h))
        // Gem z hodinek, zatímco je překryv otevřený: podání přejde na B.
        repeat(4) { h.hodinky("/padel/tah", "A") }
        assertEquals(TymId.B, podava(h))
        h.konec()
    }

    @Test
    fun kameraCteStavZapasuZapisovateleZeServeru() {
        // try/finally clears the shared Google account even if an assertion fails.
        CredentialManager.ucetGoogle = "jan@example.cz"
        try {
            val h = Hostitel()
            h.klepni(t(R.string.dl_ucet_ne))
            h.klepni(t(R.string.ucet_prihlasit))
            h.zpet()
            zacni(h)
            h.klepni(t(R.string.prubeh_zapasu))
            h.klepni(t(R.string.nastaveni_zapasu))
            h.klepni(t(R.string.kamera_tlacitko))
            h.klepni(t(R.string.pokracovat))
            // The code is two groups of four capital letters or digits joined by a hyphen.
            val kod = h.texty().first { Regex("[A-Z0-9]{4}-[A-Z0-9]{4}").matches(it) }

            // Druhý telefon (stejný náhradní server) zadá kód na domovské dlaždici.
            val kamera = Hostitel(data = null)
            kamera.klepni(t(R.string.kamera_k_zapasu))
            kamera.pis(1, kod)
            kamera.klepni(t(R.string.pokracovat))
            assertTrue(kamera.aktivita is PrenosActivity)
            // The host polls up to 20 times 100 ms until the camera overlay shows the serving
            // ball.
            for (i in 0 until 20) if (podava(kamera) == null) kamera.pockej(100)
            assertEquals(TymId.A, podava(kamera))

            // Zapisovatel kameru odpojí: překryv kamery se při dalším dotazu zavře.
            h.klepni(t(R.string.kamera_odpojit))
            // The camera host polls up to five times 2.1 s, about 10.5 s in total, until the
            // overlay activity finishes.
            for (i in 0 until 5) if (!kamera.aktivita.isFinishing) kamera.pockej(2_100)
            assertTrue(kamera.aktivita.isFinishing)
            h.konec()
        } finally {
            CredentialManager.ucetGoogle = null
        }
    }

    @Test
    fun kodKameryVeSpatnemTvaruSeOdmitne() {
        val h = Hostitel()
        h.klepni(t(R.string.kamera_k_zapasu))
        // Jednička se v kódech nepoužívá.
        h.pis(1, "ABCD-EFG1")
        h.klepni(t(R.string.pokracovat))
        assertTrue(t(R.string.kamera_spatny_kod) in h.texty())
        // A rejected code keeps the app on MainActivity.
        assertTrue(h.aktivita is MainActivity)
        h.pis(1, "ABCD-EFGH")
        // Typing a valid code clears the error without tapping Continue.
        assertFalse(t(R.string.kamera_spatny_kod) in h.texty())
        h.konec()
    }

    // Zápas se jmény a výchozími pravidly.
    private fun zacni(h: Hostitel) {
        h.klepni(t(R.string.domu_novy))
        listOf("Jan", "Petr", "Eva", "Ola").forEachIndexed { i, jmeno -> h.pis(i + 1, jmeno) }
        h.klepni(t(R.string.novy_zapas_tlacitko))
    }

    // Volná hra na jeden bod, konec a fotostudio z karty konce zápasu.
    private fun studio(): Hostitel {
        val h = Hostitel()
        h.klepni(t(R.string.domu_novy))
        listOf("Jan", "Petr", "Eva", "Ola").forEachIndexed { i, jmeno -> h.pis(i + 1, jmeno) }
        h.klepni(t(R.string.zmenit))
        h.klepni(t(R.string.format_volne))
        h.klepni(t(R.string.novy_zapas_tlacitko))
        // A single point for the first pair, then the match is ended, so the end card has a score.
        h.klepni("Jan / Petr")
        h.klepni(t(R.string.ukoncit))
        h.klepni(t(R.string.konec_zapasu))
        h.klepni(t(R.string.studio))
        return h
    }

    // Malá jednobarevná fotka v PNG.
    private fun obrazek(barva: Int): File = File.createTempFile("foto", ".png").apply {
        // The solid-colour photo is 30×40 pixels, saved as PNG at quality 100.
        outputStream().use { Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(barva) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    // Tým, u kterého je na překryvu míček podání. Překryv 1280×720 vyplní šířku obrazovky uprostřed
    // její výšky; míček je u řádku A na (84, 87), u řádku B na (84, 145).
    private fun podava(h: Hostitel): TymId? {
        val f = File.createTempFile("prekryv", ".png")
        h.snimek(f)
        val b = org.jetbrains.skia.Bitmap.makeFromImage(Image.makeFromEncoded(f.readBytes()))
        // s scales the 1280-wide overlay to the screenshot width, and horni is the top edge of the
        // centred overlay. For a 1080-wide screenshot, s = 0.84375, the overlay is 607.5 high, and
        // ball A is looked for at x = 70.
        val s = b.width / 1280f
        val horni = (b.height - 720 * s) / 2
        // micek checks a 5×5 area around the point to allow for rounding. It needs an opaque pixel
        // with high green and low blue.
        fun micek(y: Int) = (-2..2).any { dx ->
            (-2..2).any { dy ->
                val c = b.getColor((84 * s).toInt() + dx, (horni + y * s).toInt() + dy)
                Color.alpha(c) > 200 && Color.green(c) > 180 && Color.blue(c) < 90
            }
        }
        // Row A is checked first, so A wins if both match. The result is null when no ball is
        // found.
        return when {
            micek(87) -> TymId.A
            micek(145) -> TymId.B
            else -> null
        }
    }

    private companion object {
        /**
         * The hex literal is larger than Int.MAX_VALUE and so is a Long, and toInt turns it into
         * the matching ARGB int.
         */
        const val ZELENA = 0xFF2E7D32.toInt()
    }
}
