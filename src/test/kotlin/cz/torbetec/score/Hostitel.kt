package cz.torbetec.score

import android.app.Activity
import android.app.LocaleManager
import android.app.NotificationManager
import android.app.Service
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.speech.tts.TextToSpeech
import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import com.google.android.gms.wearable.Wearable
import cz.torbetec.score.app.MainActivity
import cz.torbetec.score.data.UlozisteNastaveni
import cz.torbetec.score.most.MostHodinek
import cz.torbetec.score.most.PosluchacHodinek
import cz.torbetec.score.stubs.NahradniServer
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.jetbrains.skia.EncodedImageFormat
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/**
 * Hostitel aplikace pod Robolectricem: spustí MainActivity (případně s odkazem), kreslí její
 * scénu, klepe, píše, vrací zpět a sbírá, co aplikace ukázala mimo obrazovku (toasty, oznámení,
 * hlášení, spuštěné intenty). Aktivita aplikace, kterou aplikace sama spustí, se otevře nad ní;
 * službu, kterou spustí nebo zastaví, telefon vytvoří a spustí, nebo zastaví.
 */
class Hostitel(odkaz: String? = null, data: File? = File("stubs/server/data.json"), kamery: File? = null) {
    private val app = RuntimeEnvironment.getApplication()
    private val aktivity = ArrayDeque<ActivityController<out Activity>>()
    private var cas = 0L
    private var toastu = 0
    private var receno = 0
    private var oznameni = 0
    private var hodinkam = Wearable.odeslane.size
    private val sluzby = linkedMapOf<String, ServiceController<out Service>>()
    private val zastaveneSluzby = mutableListOf<String>()
    private val posluchac by lazy { Robolectric.buildService(PosluchacHodinek::class.java).create().get() }

    /** Náhradní server na loopbacku, na který telefon míří všemi adresami. */
    val server: NahradniServer? = data?.let { NahradniServer.spust(it, KLIC, kamery = kamery) }

    /** Galerie telefonu (MediaStore), do které aplikace ukládá obrázky a videa. */
    val galerie: Galerie = Robolectric.setupContentProvider(Galerie::class.java, MediaStore.AUTHORITY)
    private var vGalerii = 0L

    init {
        ukonciStare()
        zive += this
        server?.let {
            app.getSharedPreferences("adresy", Context.MODE_PRIVATE).edit()
                .putString("server", it.adresa).putString("klic", KLIC)
                .putString("verze", it.adresa + "/stahnout/verze.json").commit()
            runBlocking { UlozisteNastaveni(app).ulozAdresuWebu(it.adresa) }
        }
        val intent = Intent(app, MainActivity::class.java)
        odkaz?.let { intent.data = android.net.Uri.parse(it) }
        aktivity.addLast(Robolectric.buildActivity(MainActivity::class.java, intent).setup())
        // Hlasový modul telefonu ohlásí připravenost.
        ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).onInitListener.onInit(TextToSpeech.SUCCESS) }
        pockej(0)
    }

    val aktivita: Activity get() = aktivity.last().get()

    private val scena get() = (aktivita as? ComponentActivity)?.scena

    /** Nechá běžet čas aplikace (hlavní smyčku i snímky Compose), pak počká, až se obrazovka ustálí. */
    fun pockej(ms: Long) {
        var zbyva = ms
        while (zbyva > 0) {
            snimek(minOf(zbyva, 16L))
            zbyva -= 16L
        }
        // Práce na pozadí (úložiště, síť) doběhne ve skutečném čase; obrazovka je ustálená, když
        // se její texty 25 snímků nezměnily.
        var stejne = 0
        var posledni: List<String>? = null
        for (i in 0 until 400) {
            Thread.sleep(10)
            snimek(16L)
            val ted = texty()
            if (ted == posledni) { if (++stejne >= 25) break } else { stejne = 0; posledni = ted }
        }
        otevriSpustene()
        spustSluzby()
        jazykAplikace()
    }

    private fun snimek(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        cas += ms * 1_000_000L
        scena?.render(cas)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Jazyk zvolený přes LocaleManager telefon použije: změní konfiguraci a obnoví aktivitu. */
    private fun jazykAplikace() {
        val jazyky = app.getSystemService(LocaleManager::class.java)?.applicationLocales ?: return
        val kod = if (jazyky.isEmpty) return else jazyky[0].language
        if (aktivita.resources.configuration.locales[0].language == kod) return
        RuntimeEnvironment.setQualifiers("+$kod")
        aktivity.last().recreate()
        pockej(0)
    }

    private fun uzly(): List<SemanticsNode> {
        val vysledek = mutableListOf<SemanticsNode>()
        fun projdi(n: SemanticsNode) {
            vysledek += n
            n.children.forEach(::projdi)
        }
        scena?.semanticsOwners?.forEach { projdi(it.rootSemanticsNode) }
        return vysledek
    }

    private fun text(n: SemanticsNode): String = listOfNotNull(
        n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text },
        n.config.getOrNull(SemanticsProperties.EditableText)?.text,
        n.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "),
    ).joinToString(" ").trim()

    private fun naObrazovce(n: SemanticsNode): Boolean {
        val d = aktivita.resources.displayMetrics
        val b = n.boundsInRoot
        return b.width > 0 && b.height > 0 && b.overlaps(Rect(0f, 0f, d.widthPixels.toFloat(), d.heightPixels.toFloat()))
    }

    /** Texty, které jsou právě vidět, v pořadí stromu; přepínač připíše svůj stav k textu před sebou. */
    fun texty(): List<String> = uzly().filter { it.children.isEmpty() || text(it).isNotEmpty() }
        .filter(::naObrazovce).fold(mutableListOf<String>()) { vse, n ->
            val stav = n.config.getOrNull(SemanticsProperties.ToggleableState)
            if (stav != null && text(n).isEmpty() && vse.isNotEmpty()) {
                vse[vse.lastIndex] += if (stav == ToggleableState.On) " [✓]" else " [ ]"
            } else if (text(n).isNotEmpty()) vse += text(n)
            vse
        }.distinct()

    /**
     * Klepne na to, co ukazuje text (nebo popis); přesná shoda má přednost před částí textu.
     * [kolikaty] vybere mezi stejnými texty (od 1).
     */
    fun klepni(co: String, kolikaty: Int = 1) {
        val vse = uzly()
        val cil = vse.filter { text(it) == co }.getOrNull(kolikaty - 1) ?: vse.filter { text(it).contains(co) }.getOrNull(kolikaty - 1)
            ?: error("Na obrazovce není „$co“. Vidět je: ${texty()}")
        // Klepne se tam, kde je text; mimo obrazovku přes akci klepnutí jeho předka.
        if (naObrazovce(cil)) {
            val stred = cil.boundsInRoot.center
            scena!!.sendPointerEvent(PointerEventType.Press, stred)
            scena!!.sendPointerEvent(PointerEventType.Release, stred)
        } else {
            var n: SemanticsNode? = cil
            while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
            (n ?: error("„$co“ nejde klepnout")).config[SemanticsActions.OnClick].action!!.invoke()
        }
        pockej(0)
    }

    /** Přepne přepínač, který ve stromu následuje za textem [co] (přepínač sám text nemá). */
    fun prepni(co: String) {
        val vse = uzly()
        val i = vse.indexOfFirst { text(it) == co }.takeIf { it >= 0 } ?: vse.indexOfFirst { text(it).contains(co) }
        if (i < 0) error("Na obrazovce není „$co“. Vidět je: ${texty()}")
        val prepinac = vse.drop(i).firstOrNull { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
            ?: error("Za „$co“ není přepínač")
        prepinac.config[SemanticsActions.OnClick].action!!.invoke()
        pockej(0)
    }

    /** Napíše text do n-tého textového pole (od 1). */
    fun pis(n: Int, text: String) {
        val pole = uzly().filter { it.config.getOrNull(SemanticsActions.SetText) != null }
        val cil = pole.getOrNull(n - 1) ?: error("Textové pole $n není, polí je ${pole.size}. Vidět je: ${texty()}")
        cil.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        pockej(0)
    }

    /** Systémové zpět; zavřená aktivita nad hlavní odejde. */
    fun zpet() {
        (aktivita as? ComponentActivity)?.zpet() ?: aktivita.onBackPressed()
        pockej(0)
        if (aktivita.isFinishing && aktivity.size > 1) aktivity.removeLast().pause().stop().destroy()
        pockej(0)
    }

    /** Odkaz, který přijde za běhu. */
    fun odkaz(uri: String) {
        @Suppress("UNCHECKED_CAST")
        (aktivity.first() as ActivityController<MainActivity>).newIntent(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri)))
        pockej(0)
    }

    /**
     * Odpoví na čekající výběr fotky / videa nebo focení souborem [soubor]. U videa [prvniSnimek]
     * je obrázek, který telefon přečte jako jeho první snímek (bez něj se snímek přečíst nedá).
     */
    fun vyber(soubor: File, prvniSnimek: File? = null) {
        prvniSnimek?.let {
            ShadowMediaMetadataRetriever.addScaledFrame(DataSource.toDataSource(app, Uri.fromFile(soubor)),
                0, 1080, 1920, BitmapFactory.decodeFile(it.path))
        }
        val cekajici = shadowOf(aktivita).nextStartedActivityForResult ?: error("Nic nečeká na výběr souboru")
        val vystup = cekajici.intent.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT)
        if (vystup != null) {
            app.contentResolver.openOutputStream(vystup)!!.use { it.write(soubor.readBytes()) }
            shadowOf(aktivita).receiveResult(cekajici.intent, Activity.RESULT_OK, null)
        } else {
            shadowOf(aktivita).receiveResult(cekajici.intent, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(soubor)))
        }
        pockej(0)
    }

    /** Zpráva z hodinek. */
    fun hodinky(cesta: String, text: String) {
        // Hodinky, které posílají zprávy, jsou připojené.
        Wearable.hodinkyPripojene = true
        val odpovedi = Wearable.odeslane.size
        Wearable.doruc(posluchac, cesta, text.toByteArray())
        pockej(0)
        // Tah i dotaz telefon odpoví stavem, který odchází na pozadí: počká se na něj.
        if (cesta != MostHodinek.CESTA_TEP) for (i in 0 until 500) {
            if (Wearable.odeslane.size > odpovedi) break
            Thread.sleep(10)
        }
    }

    /** PNG obrazovky. */
    fun snimek(soubor: File) {
        soubor.parentFile?.mkdirs()
        soubor.writeBytes(scena!!.render(cas).encodeToData(EncodedImageFormat.PNG)!!.bytes)
    }

    /** Aktivita aplikace spuštěná intentem se otevře nad současnou. */
    private fun otevriSpustene() {
        val spustene = shadowOf(app).peekNextStartedActivity() ?: return
        val trida = spustene.component?.className?.takeIf { it.startsWith("cz.torbetec.score.") } ?: return
        if (trida == MainActivity::class.java.name) return
        shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        aktivity.addLast(Robolectric.buildActivity(Class.forName(trida) as Class<Activity>, spustene).setup())
        pockej(0)
    }

    /** Služby, které aplikace spustila, telefon vytvoří a spustí; zastavené zničí (s jejich oznámením). */
    private fun spustSluzby() {
        while (true) {
            val i = shadowOf(app).nextStartedService ?: break
            val trida = i.component?.className ?: continue
            @Suppress("UNCHECKED_CAST")
            sluzby.getOrPut(trida) { Robolectric.buildService(Class.forName(trida) as Class<Service>, i).create() }
                .withIntent(i).startCommand(0, sluzby.size)
        }
        while (true) {
            val trida = shadowOf(app).nextStoppedService?.component?.className ?: break
            sluzby.remove(trida)?.let { it.destroy(); zastaveneSluzby += trida }
        }
    }

    /** Zastaví náhradní server. */
    fun konec() {
        server?.zastav()
    }

    /** Ukončí modely aplikace (a s nimi jejich korutiny) a zastaví náhradní server. */
    private fun ukonciAplikaci() {
        aktivity.forEach { (it.get() as? ComponentActivity)?.viewModelStore?.clear() }
        konec()
    }

    /** Co aplikace od minula ukázala mimo obrazovku: toasty, oznámení, hlášení, intenty. */
    fun mimoObrazovku(): List<String> = buildList {
        if (ShadowToast.shownToastCount() > toastu) add("toast: " + ShadowToast.getTextOfLatestToast())
        toastu = ShadowToast.shownToastCount()
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        shadowOf(nm).allNotifications.drop(oznameni).forEach {
            add("oznámení: " + it.extras.getCharSequence("android.title") + " – " + it.extras.getCharSequence("android.text"))
        }
        oznameni = shadowOf(nm).allNotifications.size
        zastaveneSluzby.forEach { add("služba zastavena: $it") }
        zastaveneSluzby.clear()
        galerie.polozky.filterKeys { it > vGalerii }.values.forEach { (h, f) ->
            add("galerie: ${h.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)}/${h.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)} ${h.getAsString(MediaStore.MediaColumns.MIME_TYPE)} ${f.length()} B")
        }
        vGalerii = galerie.polozky.keys.maxOrNull() ?: vGalerii
        ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { tts ->
            val vety = shadowOf(tts).spokenTextList
            vety.drop(receno).forEach { add("hlas: $it") }
            receno = maxOf(receno, vety.size)
        }
        Wearable.odeslane.drop(hodinkam).forEach { add("hodinkám: ${it.cesta} ${String(it.data)}") }
        hodinkam = Wearable.odeslane.size
        while (true) {
            val i = shadowOf(app).nextStartedActivity ?: break
            val v = i.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
            add("intent: ${i.action ?: i.component?.className} ${i.dataString ?: ""} ${v?.let { "${it.action} ${it.type} ${it.extras?.let { e -> e.keySet().associateWith { k -> e.get(k) } }}" } ?: ""}".trim())
            // Sdílený soubor se uloží do target/sdilene, ať jde otevřít.
            v?.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)?.let { uri ->
                val kopie = File("target/sdilene", uri.lastPathSegment ?: "soubor").apply { parentFile?.mkdirs() }
                app.contentResolver.openInputStream(uri)?.use { vstup -> kopie.outputStream().use { vstup.copyTo(it) } }
                add("soubor: $kopie")
            }
        }
    }

    companion object {
        private const val KLIC = "mistni-verejny-klic"

        /** Hostitelé, jejichž aplikace běží. */
        private val zive = mutableListOf<Hostitel>()

        /**
         * Každý test má novou Application: aplikace hostitelů z dřívějších testů skončí, jinak by
         * jejich modely dál odpovídaly na zprávy hodinek, které jdou přes celý proces (MostHodinek).
         */
        fun ukonciStare() {
            val app = RuntimeEnvironment.getApplication()
            zive.removeAll { h -> (h.app !== app).also { staly -> if (staly) h.ukonciAplikaci() } }
        }
    }
}

/**
 * Galerie telefonu (MediaStore, autorita "media"): vložená položka dostane soubor, do kterého
 * aplikace zapíše obsah; její hodnoty (název, typ, složka) se pamatují, smazaná zmizí.
 */
class Galerie : ContentProvider() {
    /** Položky podle čísla: hodnoty a soubor s obsahem. */
    val polozky = linkedMapOf<Long, Pair<ContentValues, File>>()
    private val slozka by lazy { java.nio.file.Files.createTempDirectory("galerie").toFile() }
    private var posledni = 0L

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = ++posledni
        polozky[id] = ContentValues(values) to File(slozka, "$id")
        return ContentUris.withAppendedId(uri, id)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(polozky.getValue(ContentUris.parseId(uri)).second, ParcelFileDescriptor.parseMode(mode))

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        polozky[ContentUris.parseId(uri)]?.first?.putAll(values ?: return 0) ?: return 0
        return 1
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        if (polozky.remove(ContentUris.parseId(uri)) != null) 1 else 0

    override fun getType(uri: Uri): String? = polozky[ContentUris.parseId(uri)]?.first?.getAsString(MediaStore.MediaColumns.MIME_TYPE)

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?,
    ) = null
}
