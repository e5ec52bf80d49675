/*
 * Helpers of the photo studio that its pieces call: the chip, loading a picked or captured photo,
 * saving a still or a video into the gallery (MediaStore), sharing either through the system
 * chooser, and rendering the chosen video with the card burned in as an overlay. Files for sharing
 * and the rendered video live in cacheDir/studio/, which the app's FileProvider (authority
 * packageName + ".soubory") serves to other apps. Disk and decoding work runs on the IO
 * dispatcher; failures end in null or false instead of an exception.
 */
package cz.torbetec.score.app

import android.content.ClipData
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import cz.torbetec.score.core.Studio
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Delší strana načtené fotky v pixelech; karta má 1080 × 1920, víc není potřeba. */
private const val NEJVIC_PIXELU = 2160

/** Čip fotostudia: stejný jako volba v přípravě zápasu. */
@Composable
internal fun Cip(text: String, vybrano: Boolean, onClick: () -> Unit) =
    Volba(text, zvolena = vybrano, klik = onClick)

/**
 * Načte fotku z [uri] (galerie nebo snímek z fotoaparátu) zmenšenou nejvýš na [NEJVIC_PIXELU];
 * null, když ji přečíst nejde.
 */
internal suspend fun nactiFotku(kontext: Context, uri: Uri): Bitmap? = withContext(Dispatchers.IO) {
    runCatching {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // ImageDecoder otočí snímek podle EXIF; softwarová bitmapa se dá kreslit na Canvas.
            ImageDecoder.decodeBitmap(ImageDecoder.createSource(kontext.contentResolver, uri)) { dekoder, info, _ ->
                dekoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
                val delsi = maxOf(info.size.width, info.size.height)
                if (delsi > NEJVIC_PIXELU) {
                    dekoder.setTargetSize(
                        info.size.width * NEJVIC_PIXELU / delsi,
                        info.size.height * NEJVIC_PIXELU / delsi,
                    )
                }
            }
        } else {
            // Nejdřív jen rozměry, pak dekódování s krokem po mocninách dvou.
            val rozmery = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            kontext.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, rozmery) }
            var krok = 1
            while (maxOf(rozmery.outWidth, rozmery.outHeight) / (krok * 2) >= NEJVIC_PIXELU) krok *= 2
            kontext.contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = krok })
            }
        }
    }.getOrNull()
}

/** Uloží obrázek do galerie (Obrázky/Skoretap); true, když se to povedlo. */
internal suspend fun ulozDoGalerie(kontext: Context, bitmap: Bitmap): Boolean =
    doGalerie(kontext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "skoretap-${System.currentTimeMillis()}.jpg",
        "image/jpeg", Environment.DIRECTORY_PICTURES) { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }

/** Uloží hotové video do galerie (Filmy/Skoretap); true, když se to povedlo. */
internal suspend fun ulozVideoDoGalerie(kontext: Context, soubor: File): Boolean =
    doGalerie(kontext, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "skoretap-${System.currentTimeMillis()}.mp4",
        "video/mp4", Environment.DIRECTORY_MOVIES) { vystup -> soubor.inputStream().use { it.copyTo(vystup) }; true }

/**
 * Založí položku v MediaStore a zapíše do ní obsah. Od API 29 je položka do konce zápisu skrytá
 * (IS_PENDING); nepovedený zápis položku zase smaže.
 */
private suspend fun doGalerie(
    kontext: Context, kam: Uri, nazev: String, typ: String, slozka: String,
    zapis: (java.io.OutputStream) -> Boolean,
): Boolean = withContext(Dispatchers.IO) {
    val resolver = kontext.contentResolver
    val hodnoty = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, nazev)
        put(MediaStore.MediaColumns.MIME_TYPE, typ)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            put(MediaStore.MediaColumns.RELATIVE_PATH, "$slozka/Skoretap")
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
    }
    val uri = runCatching { resolver.insert(kam, hodnoty) }.getOrNull() ?: return@withContext false
    val ok = runCatching { resolver.openOutputStream(uri)?.use(zapis) ?: false }.getOrDefault(false)
    if (!ok) {
        runCatching { resolver.delete(uri, null, null) }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        runCatching { resolver.update(uri, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null) }
    }
    ok
}

/** Pošle obrázek přes systémový výběr (JPEG v cacheDir/studio). */
internal suspend fun sdilej(kontext: Context, bitmap: Bitmap) {
    val soubor = withContext(Dispatchers.IO) {
        studioSoubor(kontext, "karta.jpg").apply {
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        }
    }
    posli(kontext, soubor, "image/jpeg")
}

/** Pošle hotové video přes systémový výběr; soubor už musí ležet v cacheDir/studio. */
internal fun sdilejVideo(kontext: Context, soubor: File) = posli(kontext, soubor, "video/mp4")

/** Soubor ve složce studia v cache (složka se založí). */
private fun studioSoubor(kontext: Context, nazev: String): File =
    File(kontext.cacheDir, "studio").apply { mkdirs() }.resolve(nazev)

// Soubor se sdílí jako příloha přes FileProvider s právem ke čtení, jako v sdilejData.
private fun posli(kontext: Context, soubor: File, typ: String) {
    val uri = FileProvider.getUriForFile(kontext, kontext.packageName + ".soubory", soubor)
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = typ
        putExtra(Intent.EXTRA_STREAM, uri)
        clipData = ClipData.newRawUri(null, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    kontext.startActivity(Intent.createChooser(intent, null))
}

/**
 * Vyrobí vybrané video s kartou jako průhledným překryvem. Stejné video se stejným nastavením se
 * podruhé nevyrábí: vrátí se soubor uložený v [hotove]. Během výroby je v [pripravuji] postup
 * 0..100, potom null. Null bez videa, bez dat nebo když se výroba nepovede.
 */
internal suspend fun videoSPrekryvem(
    kontext: Context, video: MutableState<Uri?>, format: MutableState<StudioKresleni.Format>,
    vyber: MutableState<List<Studio.Polozka>>, jmena: MutableState<Boolean>, logo: MutableState<StudioKresleni.Roh>,
    hotove: MutableState<Pair<Any, File>?>, pripravuji: MutableState<Int?>, data: Studio.Data?,
    texty: StudioKresleni.Texty,
): File? {
    val zdroj = video.value ?: return null
    val d = data ?: return null
    // Klíč nastavení, na kterém hotové video závisí.
    val klic = listOf(zdroj, format.value, vyber.value, jmena.value, logo.value)
    hotove.value?.let { (k, soubor) -> if (k == klic && soubor.exists()) return soubor }
    val prekryv = withContext(Dispatchers.Default) {
        StudioKresleni.vykresli(
            kontext, null, d, vyber.value, jmena.value, format.value, texty, pruhledne = true, logo = logo.value,
        )
    }
    pripravuji.value = 0
    val soubor = try {
        StudioVideo.vyrob(kontext, zdroj, prekryv, format.value) { pripravuji.value = it }
    } finally {
        pripravuji.value = null
    }
    hotove.value = soubor?.let { klic to it }
    return soubor
}
