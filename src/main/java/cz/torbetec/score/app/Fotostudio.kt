/*
 * The photo studio screen and the helpers its pieces call. Fotostudio owns the studio's states and
 * launchers, draws a preview of the share card from the match's Studio.Data, and offers the
 * background source, the card items, the format and the corner of the brand mark, then saving or
 * sharing. The helpers: the chip, loading a picked or captured photo,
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
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import cz.torbetec.score.R
import cz.torbetec.score.core.Studio
import cz.torbetec.score.core.TymId
import java.io.File
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Delší strana načtené fotky v pixelech; karta má 1080 × 1920, víc není potřeba. */
private const val NEJVIC_PIXELU = 2160

/**
 * Fotostudio zápasu na obrazovce přes celou obrazovku: náhled karty, podklad (galerie, fotoaparát,
 * video, bez fotky), položky karty, formát a roh značky; uložení do galerie a sdílení. Zpět ho
 * zavře.
 */
@Composable
internal fun Fotostudio(model: ZapasViewModel, zavri: () -> Unit) {
    val kontext = LocalContext.current
    val scope = rememberCoroutineScope()
    BackHandler(onBack = zavri)
    val zapas by model.zapas.collectAsState()
    val data = remember(zapas) { model.dataStudia() } ?: return
    val texty = textyKarty(data)

    val fotka = remember { mutableStateOf<Bitmap?>(null) }
    val video = remember { mutableStateOf<Uri?>(null) }
    val pozadi = remember { mutableStateOf<Int?>(null) }
    val vyber = remember { mutableStateOf(data.dostupne) }
    val jmena = remember { mutableStateOf(true) }
    val format = remember { mutableStateOf(StudioKresleni.Format.STORY) }
    val logo = remember { mutableStateOf(StudioKresleni.Roh.VPRAVO_DOLE) }
    val hotove = remember { mutableStateOf<Pair<Any, File>?>(null) }
    val pripravuji = remember { mutableStateOf<Int?>(null) }
    // Bez fotky je podkladem karty černá plocha.
    val pozadiObr = remember { Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).apply { eraseColor(znackaCerna.toArgb()) } }

    // Fotoaparát ukládá snímek do cacheDir/studio, odkud ho FileProvider dá aplikaci fotoaparátu.
    val snimekUri = remember {
        lazy { FileProvider.getUriForFile(kontext, kontext.packageName + ".soubory", studioSoubor(kontext, "snimek.jpg")) }
    }
    val vyberFotky = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch { nactiFotkuVyberu(kontext, uri, fotka, video) }
    }
    val vyfot = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { vyfoceno ->
        if (vyfoceno) scope.launch { nactiFotkuZeSnimku(kontext, snimekUri, fotka, video) }
    }
    val vyberVidea = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch { nactiVideoVyberu(kontext, uri, fotka, video) }
    }

    // Náhled se překreslí po každé změně podkladu nebo volby.
    var karta by remember { mutableStateOf<Bitmap?>(null) }
    LaunchedEffect(data, texty, fotka.value, vyber.value, jmena.value, format.value, logo.value) {
        karta = vykresliFotku(kontext, pozadiObr, data, texty, fotka, vyber, jmena, format, logo)
    }
    val postup = pripravuji.value

    PanelSNadpisem(stringResource(R.string.studio), zavri, 10.dp) {
        karta?.let { k ->
            Image(remember(k) { k.asImageBitmap() }, contentDescription = null,
                modifier = Modifier.fillMaxWidth().height(360.dp))
        }
        RadaCipu { with(FotostudioTlacitka(vyberFotky, vyfot, snimekUri, vyberVidea, video, fotka, pozadi)) { Content() } }
        RadaCipu { with(FotostudioVyber(data, texty, vyber, jmena)) { Content() } }
        RadaCipu {
            Cip("9:16", format.value == StudioKresleni.Format.STORY) { format.value = StudioKresleni.Format.STORY }
            Cip("4:5", format.value == StudioKresleni.Format.PRISPEVEK) { format.value = StudioKresleni.Format.PRISPEVEK }
            StudioKresleni.Roh.entries.forEach { roh ->
                Cip(SIPKY_ROHU.getValue(roh), logo.value == roh) { logo.value = roh }
            }
        }
        postup?.let {
            Text(stringResource(R.string.studio_pripravuji, it), color = pcBila.copy(alpha = 0.7f), fontSize = 14.sp)
        }
        // Video se vyrábí jen jednou naráz; během výroby jsou obě tlačítka vypnutá.
        val lze = karta != null && postup == null
        val barvy = ButtonDefaults.buttonColors(containerColor = pcMicek, contentColor = pcCerna)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Button(
                onClick = {
                    val k = karta ?: return@Button
                    scope.launch { ulozitVyfotoVideo(kontext, texty, k, video, format, vyber, jmena, logo, hotove, pripravuji, data) }
                },
                enabled = lze, colors = barvy, modifier = Modifier.weight(1f),
            ) { Text(stringResource(R.string.studio_ulozit)) }
            Button(
                onClick = {
                    val k = karta ?: return@Button
                    scope.launch { sdileniFotky(texty, kontext, k, video, format, vyber, jmena, logo, hotove, pripravuji, data) }
                },
                enabled = lze, colors = barvy, modifier = Modifier.weight(1f),
            ) { Text(stringResource(R.string.studio_sdilet)) }
        }
    }
}

/** Šipky čipů, kterými se volí roh značky karty. */
private val SIPKY_ROHU = mapOf(
    StudioKresleni.Roh.VLEVO_NAHORE to "↖", StudioKresleni.Roh.VPRAVO_NAHORE to "↗",
    StudioKresleni.Roh.VLEVO_DOLE to "↙", StudioKresleni.Roh.VPRAVO_DOLE to "↘",
)

@Composable
private fun RadaCipu(obsah: @Composable androidx.compose.foundation.layout.FlowRowScope.() -> Unit) =
    FlowRow(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = obsah,
    )

/** Popisky a hodnoty karty v jazyce aplikace; týmy bez jmen se jmenují podle barvy. */
@Composable
private fun textyKarty(d: Studio.Data): StudioKresleni.Texty {
    val locale = LocalConfiguration.current.locales[0]
    val popisky = mapOf(
        Studio.Polozka.SKORE to stringResource(R.string.studio_skore),
        Studio.Polozka.DELKA to stringResource(R.string.prehled_na_kurtu),
        Studio.Polozka.TEP_PRUMER to stringResource(R.string.tep_prumer),
        Studio.Polozka.TEP_MAX to stringResource(R.string.tep_max),
        Studio.Polozka.KALORIE to stringResource(R.string.kalorie),
        Studio.Polozka.KROKY to stringResource(R.string.kroky),
        Studio.Polozka.PODANI to stringResource(R.string.body_na_podani),
        Studio.Polozka.RETURN to stringResource(R.string.body_na_returnu),
        Studio.Polozka.NAROCNY_SET to stringResource(R.string.studio_narocny_set),
        Studio.Polozka.DATUM to stringResource(R.string.studio_datum),
    )
    val hodnoty = buildMap {
        d.delkaMinut?.let {
            put(Studio.Polozka.DELKA, if (it < 60) stringResource(R.string.minut, it.toInt())
                else stringResource(R.string.prehled_hodin, (it / 60).toInt(), (it % 60).toInt()))
        }
        d.tepPrumer?.let { put(Studio.Polozka.TEP_PRUMER, "$it") }
        d.tepMax?.let { put(Studio.Polozka.TEP_MAX, "$it") }
        d.kalorie?.let { put(Studio.Polozka.KALORIE, "$it kcal") }
        // Tisíce oddělené mezerou, jako v přehledu.
        d.kroky?.let { put(Studio.Polozka.KROKY, "%,d".format(it).replace(',', ' ').replace('\u00a0', ' ')) }
        d.podaniProcenta?.let { put(Studio.Polozka.PODANI, "$it %") }
        d.returnProcenta?.let { put(Studio.Polozka.RETURN, "$it %") }
        d.narocnySet?.let { (set, kcal) -> put(Studio.Polozka.NAROCNY_SET, "${stringResource(R.string.set_cislo, set)} · $kcal kcal") }
        put(Studio.Polozka.DATUM, DateFormat.getDateInstance(DateFormat.LONG, locale).format(Date(d.kdy)))
    }
    val vitez = d.vitez?.let { if (it == TymId.A) d.barvaA else d.barvaB }
    return StudioKresleni.Texty(
        popisky, hodnoty, nazevBarvy(d.barvaA), nazevBarvy(d.barvaB),
        vitez?.let { "${stringResource(R.string.vyhrava)}: ${nazevBarvy(it)}" },
    )
}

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
