/*
 * The one view model of the app. It holds the screen being shown, the running match and its
 * starting data, and every setting, account and consent the screens read, as state flows. Each
 * move goes through Engine.proved in one place (proved): the new state is timed, announced,
 * saved as its Ulozeni journal, offered to the web copy, the club's window and the linked
 * camera, and sent to the watch. Stores, server clients and the helper collectors of the
 * ZapasViewModel*.kt files are wired here; screens call the public members.
 */
package cz.torbetec.score.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cz.torbetec.score.BuildConfig
import cz.torbetec.score.R
import cz.torbetec.score.command.Hlaseni
import cz.torbetec.score.command.Jazyk
import cz.torbetec.score.command.RezimHlaseni
import cz.torbetec.score.core.Barva
import cz.torbetec.score.core.Engine
import cz.torbetec.score.core.Faze
import cz.torbetec.score.core.Format
import cz.torbetec.score.core.Harmonogram
import cz.torbetec.score.core.JmenaVen
import cz.torbetec.score.core.Podani
import cz.torbetec.score.core.Prehled
import cz.torbetec.score.core.ProServer
import cz.torbetec.score.core.ProhazovaniStran
import cz.torbetec.score.core.PrubehTepu
import cz.torbetec.score.core.Rozhodci
import cz.torbetec.score.core.Rozpis
import cz.torbetec.score.core.Souhlasy
import cz.torbetec.score.core.Statistiky
import cz.torbetec.score.core.Studio
import cz.torbetec.score.core.Tah
import cz.torbetec.score.core.Tym
import cz.torbetec.score.core.TymId
import cz.torbetec.score.core.Tymy
import cz.torbetec.score.core.Ucastnik
import cz.torbetec.score.core.Udalost
import cz.torbetec.score.core.Ulozeni
import cz.torbetec.score.core.Vysledek
import cz.torbetec.score.core.ZTurnaje
import cz.torbetec.score.core.Zapas
import cz.torbetec.score.data.UlozisteMazani
import cz.torbetec.score.data.UlozisteNastaveni
import cz.torbetec.score.data.UlozisteOdkazu
import cz.torbetec.score.data.UlozisteServeru
import cz.torbetec.score.data.UlozisteSouhlasu
import cz.torbetec.score.data.UlozisteUctu
import cz.torbetec.score.data.UlozisteZapasu
import cz.torbetec.score.most.MostHodinek
import cz.torbetec.score.prenos.PrenosActivity
import cz.torbetec.score.prenos.Tabule
import cz.torbetec.score.speech.Hlasovani
import cz.torbetec.score.sync.ExportDat
import cz.torbetec.score.sync.KlientServeru
import cz.torbetec.score.sync.KlientUctu
import cz.torbetec.score.sync.KlientWebu
import cz.torbetec.score.sync.Okenko
import cz.torbetec.score.sync.PravidlaProWeb
import cz.torbetec.score.sync.ProPartnery
import cz.torbetec.score.sync.Vysilac
import cz.torbetec.score.sync.Zprava
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Stav aplikace a jediné místo, kudy jdou tahy zápasu.
 */
class ZapasViewModel(application: Application) : AndroidViewModel(application) {

    /** Seznam partnerů ze serveru. */
    sealed interface SeznamPartneru {
        /**
         * Initial state, and also the state set again each time a load starts or the server
         * account goes away.
         */
        data object Nacitam : SeznamPartneru
        data object Nepovedlo : SeznamPartneru
        /**
         * Carries the list exactly as the server call returned it.
         */
        data class Ok(val partneri: List<KlientServeru.Partner>) : SeznamPartneru
    }

    /** Soubor s exportem vlastních dat; [bezServeru] = serverová část chybí. */
    data class MojeData(val soubor: File, val bezServeru: Boolean)

    /**
     * Reads the Application through AndroidViewModel on each access; the stores and clients below
     * receive it directly from the constructor.
     */
    private val app: Application get() = getApplication()

    internal val ulozisteNastaveni = UlozisteNastaveni(application)
    private val ulozisteUctu = UlozisteUctu(application)
    internal val ulozisteServeru = UlozisteServeru(application)
    private val ulozisteSouhlasu = UlozisteSouhlasu(application)
    private val ulozisteOdkazu = UlozisteOdkazu(application)
    private val ulozisteMazani = UlozisteMazani(application)
    private val ulozisteZapasu = UlozisteZapasu(application)
    private val klientUctu = KlientUctu()
    private val klientWebu = KlientWebu()
    /**
     * May be null; sServerem then answers Neprihlasen for every server call, and serverNastaven
     * reports false.
     */
    internal val klientServeru: KlientServeru? = AdresyServeru.klientServeru(application)
    /**
     * Runs in viewModelScope, so its sending stops when the view model is cleared; posliNaWeb
     * offers it requests and odloz makes it forget them.
     */
    private val vysilac = Vysilac(viewModelScope, klientWebu)
    private val hlasovani = Hlasovani(application)

    // --- obrazovka

    internal val _obrazovka = MutableStateFlow<Obrazovka>(Obrazovka.Nacitam)
    /**
     * Read-only view for screens; only this class and the helper collectors write through
     * _obrazovka.
     */
    val obrazovka: StateFlow<Obrazovka> = _obrazovka

    // --- zápas

    internal val _zapas = MutableStateFlow<Zapas?>(null)
    val zapas: StateFlow<Zapas?> = _zapas
    /**
     * Starting data of the open match; it is null whenever _zapas is null. It is replaced by copy
     * on every settings change so that ulozTed writes the current version.
     */
    internal var vychozi: Ulozeni.Vychozi? = null
    /**
     * Storage key of the open match: a random UUID for a new match, or the stored id when a match
     * is resumed.
     */
    internal var aktualniId: String? = null
    internal var hodinkyZapasu: String? = null
    /**
     * Creation time in milliseconds. It is saved with the match and used by the club window and
     * the studio card as the match date.
     */
    private var zalozen = 0L
    /**
     * One timestamp per move the engine accepted, appended in proved in the same order as the
     * moves.
     */
    private var casy: List<Long> = emptyList()
    /**
     * Record sizes at which a resumed session began; pokracujZaznam adds the current size each
     * time a match is reopened.
     */
    private var noveSeance: Set<Int> = emptySet()
    /**
     * Referee tags keyed by the index of the point's entry in zaznam, built by Rozhodci.slozit.
     */
    private var znacky: Map<Int, String> = emptyMap()
    /**
     * Pending delayed KonecCasu move for timed play. It is cancelled on every hlidejCas call and
     * in odloz.
     */
    private var hlidacCasu: Job? = null

    internal val _ucastnici = MutableStateFlow<List<Ucastnik>>(emptyList())
    val ucastnici: StateFlow<List<Ucastnik>> = _ucastnici
    private val _druhePodani = MutableStateFlow(false)
    /**
     * One-shot flag: it marks the next point as won on a second serve and is cleared after any
     * accepted point.
     */
    val druhePodani: StateFlow<Boolean> = _druhePodani
    private val _zvyraznit = MutableStateFlow<TymId?>(null)
    /**
     * Team whose point should be highlighted once. The screen resets it through
     * zvyrazneniZobrazeno.
     */
    val zvyraznit: StateFlow<TymId?> = _zvyraznit
    private val _varovani = MutableStateFlow<String?>(null)
    /**
     * Engine's reason for the last refused move, shown once and then cleared through
     * varovaniZobrazeno.
     */
    val varovani: StateFlow<String?> = _varovani
    private val _prohazovaniStran = MutableStateFlow(ProhazovaniStran.PO_LICHYCH_GEMECH)
    val prohazovaniStran: StateFlow<ProhazovaniStran> = _prohazovaniStran
    private val _rezimHlasu = MutableStateFlow(RezimHlasu.MLUVIT)
    val rezimHlasu: StateFlow<RezimHlasu> = _rezimHlasu
    val tepuZapsano: StateFlow<Int> = MostHodinek.tepuZapsano

    /**
     * False when no match is open, because the safe-call chain yields null.
     */
    val jeVolnaHra: Boolean get() = _zapas.value?.stav?.pravidla?.format == Format.VOLNE
    val jeTurnajovy: Boolean get() = vychozi?.turnajovyZapas != null
    /**
     * The match's own voice language wins over the saved setting; both may be null.
     */
    val jazykHlasu: String? get() = vychozi?.jazykHlasu ?: _nastaveni.value?.jazykHlasu

    // --- sdílení, kamera

    private val _sdileni = MutableStateFlow(Ulozeni.Sdileni())
    val sdileni: StateFlow<Ulozeni.Sdileni> = _sdileni
    val stavSdileni: StateFlow<Vysilac.Stav> = vysilac.stav
    val sdilenoNaposledy: StateFlow<Long> = vysilac.naposledy
    private val _odkazSkoretap = MutableStateFlow<String?>(null)
    val odkazSkoretap: StateFlow<String?> = _odkazSkoretap
    private val _kamera = MutableStateFlow<String?>(null)
    val kamera: StateFlow<String?> = _kamera
    /**
     * Whether camera writes include names; set by zalozKameru and read by posliKamere.
     */
    private var kameraJmena = true

    // --- nastavení, účty, souhlasy

    private val _nastaveni = MutableStateFlow<UlozisteNastaveni.Nastaveni?>(null)
    val nastaveni: StateFlow<UlozisteNastaveni.Nastaveni?> = _nastaveni
    private val _adresaWebu = MutableStateFlow("")
    val adresaWebu: StateFlow<String> = _adresaWebu
    internal val _profil = MutableStateFlow(UlozisteNastaveni.Profil())
    val profil: StateFlow<UlozisteNastaveni.Profil> = _profil
    private val _ucet = MutableStateFlow<UlozisteUctu.Ucet?>(null)
    val ucet: StateFlow<UlozisteUctu.Ucet?> = _ucet
    internal val _ucetServeru = MutableStateFlow<UlozisteServeru.Ucet?>(null)
    val ucetServeru: StateFlow<UlozisteServeru.Ucet?> = _ucetServeru
    /**
     * Both a server client and configured Google sign-in are needed before the server features are
     * offered.
     */
    val serverNastaven: Boolean get() = klientServeru != null && PrihlaseniGooglem.nastaveno
    internal val _souhlasy = MutableStateFlow(Souhlasy())
    val souhlasy: StateFlow<Souhlasy> = _souhlasy
    private val _partneri = MutableStateFlow<SeznamPartneru>(SeznamPartneru.Nacitam)
    val partneri: StateFlow<SeznamPartneru> = _partneri
    private val _pozvanka = MutableStateFlow<String?>(null)
    val pozvanka: StateFlow<String?> = _pozvanka

    /**
     * Serialises refreshes of the server account so that two concurrent calls cannot both spend
     * the same single-use refresh key.
     */
    private val obnovaServeru = Mutex()

    // --- turnaj
    private var odchylka = 0L
    /**
     * Delayed start of a tournament match, cancelled when the user leaves the tournament screen or
     * stops waiting.
     */
    private var cekaniNaStart: Job? = null

    init {
        // The preferences live in the companion object, so each new view model re-points the
        // static nactiOkenko and ulozOkenko at them.
        okenkoPrefs = application.getSharedPreferences(OKENKO_SOUBOR, Context.MODE_PRIVATE)
        viewModelScope.launch {
            // The settings, profile, web address, accounts and consents are loaded one after
            // another, before any screen is chosen.
            _nastaveni.value = ulozisteNastaveni.nacti()
            _profil.value = ulozisteNastaveni.profil()
            _adresaWebu.value = ulozisteNastaveni.adresaWebu()
            _ucet.value = ulozisteUctu.nacti()
            _ucetServeru.value = ulozisteServeru.nacti()
            _souhlasy.value = ulozisteSouhlasu.nacti()
            // Called only after the loads, so the first list screen and later server calls see the
            // stored accounts.
            domu()
            launch {
                // The collectors are started only after the stored state is in the flows;
                // distinctUntilChanged passes on only changed values.
                ZapasViewModelZapasFlow(_zapas).distinctUntilChanged()
                    .collect(ZapasViewModelSluzbaCollector(this@ZapasViewModel))
            }
            launch {
                ZapasViewModelUcetFlow(_ucetServeru).distinctUntilChanged()
                    .collect(ZapasViewModelProfilCollector(this@ZapasViewModel))
            }
            // Moves and heart-rate samples from the watch arrive through the shared MostHodinek
            // flows for as long as viewModelScope lives.
            launch { MostHodinek.zHodinek.collect(ZapasViewModelTahyCollector(this@ZapasViewModel)) }
            launch { MostHodinek.tepy.collect(ZapasViewModelSampleCollector(this@ZapasViewModel)) }
            // File clean-up runs on the IO dispatcher. The remaining start-up jobs resend pending
            // consents, web deletions and backups.
            launch(Dispatchers.IO, block = ZapasViewModelSmazModelSoubory(app))
            launch(block = ZapasViewModelDosliSouhlas(this@ZapasViewModel))
            launch(block = ZapasViewModelDosmazZWebu(this@ZapasViewModel))
            launch(block = ZapasViewModelOdesliZalohy(this@ZapasViewModel))
        }
    }

    override fun onCleared() {
        // Releases the speech engine; the coroutines stop with viewModelScope.
        hlasovani.uvolni()
    }

    // ======================================================================= navigace

    /** Domů: rozehraný zápas se uloží a odloží, ukážou se zápasy v telefonu. */
    fun domu() {
        // Saving happens before odloz, because odloz clears the match fields that ulozTed reads.
        viewModelScope.launch {
            ulozTed()
            odloz()
            // The list is read after saving, so it already includes the match that was just
            // parked.
            _obrazovka.value = Obrazovka.Rozehrane(ulozisteZapasu.seznam())
        }
    }

    fun otevriSouhlasy() {
        // The partner list is loaded only for a server account; otherwise the partneri flow keeps
        // its last state.
        _obrazovka.value = Obrazovka.Souhlasy
        if (_ucetServeru.value != null) nactiPartnery()
    }

    fun zavriSouhlasy() {
        // Sends consents the server does not have yet, in parallel with the save and park done by
        // domu.
        viewModelScope.launch(block = ZapasViewModelDosliSouhlas(this))
        domu()
    }

    fun otevriCasteOtazky() {
        _obrazovka.value = Obrazovka.CasteOtazky
    }

    /**
     * Leaving any of these screens goes through domu, which also saves and parks an open match.
     */
    fun zavriCasteOtazky() = domu()

    fun otevriUcet() {
        _obrazovka.value = Obrazovka.Ucet
    }

    fun zavriUcet() = domu()

    fun zpetZeSeznamuOdkazu() = domu()

    fun zpetZeZapasu() = domu()

    fun novyZeSeznamu() {
        // Switches at once without saving or parking; novyZapas does both first.
        _obrazovka.value = Obrazovka.Priprava
    }

    fun novyZapas() {
        viewModelScope.launch {
            ulozTed()
            odloz()
            _obrazovka.value = Obrazovka.Priprava
        }
    }

    /** Moje zápasy: nejdřív z telefonu, pak doplněné o zápasy ze serverů. */
    fun otevriMojeZapasy() {
        viewModelScope.launch {
            // Locally remembered web links become rows first, so the screen can show something
            // before any network call.
            val odkazy = ulozisteOdkazu.seznam().map {
                RadekZapasu(it.webId, it.kdy, it.hraciA, it.hraciB, it.skore, it.bezJmen)
            }
            val vTelefonu = ulozisteZapasu.seznam()
            // Phone rows start with naServeru false; it is corrected once the server list arrives.
            val ulozene = vTelefonu.map { ulozenyRadek(it.id, it.zalozen, it.obnoveno, vTelefonu = true, naServeru = false) }
            var o = Obrazovka.MojeZapasy(
                odkazy, neprihlaseny = _ucet.value == null,
                ulozene = ulozene.sortedWith(UlozenyRadekSestupne()),
                prehled = Prehled.spocti(vTelefonu.map { it.obnoveno }),
            )
            // First version of the screen, built only from phone data.
            _obrazovka.value = o
            // Any result other than Ok, such as not being logged in or a network error, leaves the
            // phone-only list as it is.
            val zeServeru = sServerem { k, pristup -> k.vsechnyZapasy(pristup) }
            if (zeServeru is KlientServeru.Vysledek.Ok) {
                val tady = vTelefonu.map { it.id }.toSet()
                val naServeru = zeServeru.hodnota.map { it.id }.toSet()
                // Phone rows are flagged by id if the server has them. Server-only matches are
                // decoded with Ulozeni.cti, and records that cannot be read are dropped.
                val spojene = ulozene.map { it.copy(naServeru = it.id in naServeru) } +
                    zeServeru.hodnota.filter { it.id !in tady }.mapNotNull { z ->
                        Ulozeni.cti(z.zaznam)?.let { ulozenyRadek(z.id, z.zalozen, it, vTelefonu = false, naServeru = true) }
                    }
                o = o.copy(ulozene = spojene.sortedWith(UlozenyRadekSestupne()))
            }
            // A null token means there is no web account, or its refresh was refused, which also
            // logs it out.
            val token = platnyTokenUctu()
            o = if (token == null) o.copy(neprihlaseny = true) else when (val h = klientUctu.dohraneZapasy(_adresaWebu.value, token)) {
                is KlientUctu.Historie.Ok -> {
                    val web = h.zapasy.map {
                        RadekZapasu(it.id, it.dohrano, it.hraciA, it.hraciB, it.skore, it.bezJmen, it.nedohrano, jenLokalne = false)
                    }
                    // Web history rows take precedence: a local link with the same webId is
                    // dropped in favour of the server row.
                    val ids = web.map { it.webId }.toSet()
                    o.copy(
                        zapasy = (web + odkazy.filter { it.webId !in ids }).sortedWith(RadekZapasuSestupne()),
                        zeServeru = true, neprihlaseny = false,
                    )
                }
                KlientUctu.Historie.KlicNeplati -> o.copy(neprihlaseny = true)
                is KlientUctu.Historie.Nepovedlo -> o.copy(bezSite = true, neprihlaseny = false)
            }
            // The user may have moved on while the calls ran; the result is applied only if this
            // screen is still shown.
            if (_obrazovka.value is Obrazovka.MojeZapasy) _obrazovka.value = o
        }
    }

    private fun ulozenyRadek(id: String, kdy: Long, o: Ulozeni.Obnoveno, vTelefonu: Boolean, naServeru: Boolean): UlozenyRadek {
        val s = o.zapas.stav
        // Names are joined with " / ". The score text comes from skore, for example "6:4 3:6".
        return UlozenyRadek(id, kdy, s.tymy.a.hraci.joinToString(" / "), s.tymy.b.hraci.joinToString(" / "), skore(o.zapas), vTelefonu, naServeru)
    }

    /** Otevře uložený zápas: z telefonu, jinak ze zálohy na serveru. */
    fun otevriUlozeny(id: String) {
        viewModelScope.launch {
            // A copy on the phone wins; the server is asked only when nothing is stored under this
            // id.
            ulozisteZapasu.nacti(id)?.let { return@launch pokracujZaznam(it) }
            val zaloha = sServerem { k, pristup -> k.vsechnyZapasy(pristup) }
            val z = (zaloha as? KlientServeru.Vysledek.Ok)?.hodnota?.firstOrNull { it.id == id } ?: return@launch
            val o = Ulozeni.cti(z.zaznam) ?: return@launch
            // The server copy is saved locally first with its original creation time, then read
            // back, so resuming always starts from a stored Zaznam.
            ulozisteZapasu.uloz(id, z.zalozen, Ulozeni.zapis(o.zapas, o.vychozi, o.casy, o.noveSeance, o.znacky, o.ucastnici))
            ulozisteZapasu.nacti(id)?.let { pokracujZaznam(it) }
        }
    }

    // ======================================================================= začátek a konec zápasu

    /** Začne nový zápas. */
    fun zacni(vychozi: Ulozeni.Vychozi, ted: Long = System.currentTimeMillis()) {
        // Saves nothing. Any open match is only parked here, which cancels its timer and web
        // sending before the new state is set.
        odloz()
        this.vychozi = vychozi
        aktualniId = UUID.randomUUID().toString()
        zalozen = ted
        // The engine builds the opening state from the rules, teams, server and first players.
        _zapas.value = Engine.zaloz(vychozi.pravidla, vychozi.tymy, vychozi.podani, vychozi.prvniHraci)
        ukazZapas(vychozi)
        viewModelScope.launch {
            ulozNastaveniZapasu(vychozi)
            // The web copy is created before the first save, so the stored sdileni already holds
            // its id and key.
            if (vychozi.sdileni.zapnuto) zalozNaWebu()
            ulozTed()
            // An empty event list passes the filter of every sharing mode, so the opening state is
            // sent whenever sharing is on.
            posliNaWeb(emptyList())
        }
    }

    /** Ukáže zápas s výchozím nastavením [v] (nový i pokračující): hlas, čas kola, hodinky. */
    private fun ukazZapas(v: Ulozeni.Vychozi) {
        // Copies the match's own side-switch rule and sharing into the flows; the screen reads
        // them from there.
        _prohazovaniStran.value = v.pravidla.prohazovaniStran
        _sdileni.value = v.sdileni
        hlasovani.jazyk = Jazyk.podleKodu(v.jazykHlasu)
        _obrazovka.value = Obrazovka.Zapas
        // Must run after vychozi is set, since hlidejCas and the watch reply read it.
        hlidejCas()
        odpovezHodinkam()
    }

    private suspend fun ulozNastaveniZapasu(v: Ulozeni.Vychozi) {
        val p = v.pravidla
        // When no settings are stored, a default record is built from this match, including the
        // referee choice made earlier. The copy below then overwrites the match-related fields.
        val n = (_nastaveni.value ?: UlozisteNastaveni.Nastaveni(
            p.format.name, v.jazykHlasu, p.shoda.name, p.viteznychSetu, p.superTieBreakMistoRozhodujiciho,
            p.prohazovaniStran.name, p.americanoDo, p.americanoPodaniPo, v.tymy.a.barva.name, v.tymy.b.barva.name,
            v.sdileni.rezim, v.sdileni.bezJmen, rozhodciPredNastavenim,
        )).copy(
            format = p.format.name, jazykHlasu = v.jazykHlasu, shoda = p.shoda.name, viteznychSetu = p.viteznychSetu,
            superTieBreak = p.superTieBreakMistoRozhodujiciho, prohazovaniStran = p.prohazovaniStran.name,
            americanoDo = p.americanoDo, americanoPodaniPo = p.americanoPodaniPo,
            barvaA = v.tymy.a.barva.name, barvaB = v.tymy.b.barva.name,
            sdileniRezim = v.sdileni.rezim, sdileniBezJmen = v.sdileni.bezJmen,
            naCasMinut = p.naCasMinut, klub = v.klub,
            prestavkaMinut = v.rozpis?.prestavkaMin ?: _nastaveni.value?.prestavkaMinut ?: Harmonogram.VYCHOZI_PRESTAVKA_MIN,
            prvniKolo = v.rozpis?.prvniKolo ?: _nastaveni.value?.prvniKolo ?: 0L,
        )
        // Tournament matches never overwrite the user's saved defaults.
        if (v.turnajovyZapas == null) ulozNastaveni(n)
    }

    private suspend fun ulozNastaveni(n: UlozisteNastaveni.Nastaveni) {
        ulozisteNastaveni.uloz(n)
        // The flow is updated only after the store write returns.
        _nastaveni.value = n
    }

    fun pokracovat(z: UlozisteZapasu.Zaznam) {
        viewModelScope.launch { pokracujZaznam(z) }
    }

    private suspend fun pokracujZaznam(z: UlozisteZapasu.Zaznam) {
        // Saves and parks whatever is open before the stored match replaces it.
        ulozTed()
        odloz()
        val o = z.obnoveno
        vychozi = o.vychozi
        aktualniId = z.id
        zalozen = z.zalozen
        casy = o.casy
        znacky = o.znacky
        // Marks the current record size as a new session. For example, with 40 entries stored, 40
        // is added, so the gem breakdown can show where play resumed.
        noveSeance = o.noveSeance + o.zapas.zaznam.size
        _ucastnici.value = o.ucastnici
        _zapas.value = o.zapas
        ukazZapas(o.vychozi)
    }

    /** Smaže uložený zápas i s jeho kopií na webu. */
    fun zahoditUlozeny(id: String) {
        viewModelScope.launch {
            zahodZaznam(id)
            _obrazovka.value = Obrazovka.Rozehrane(ulozisteZapasu.seznam())
        }
    }

    private suspend fun zahodZaznam(id: String) {
        // The sharing data must be read before the record is deleted, because afterwards there is
        // nothing left to read.
        val sd = ulozisteZapasu.nacti(id)?.obnoveno?.vychozi?.sdileni
        ulozisteZapasu.smaz(id)
        // Also drops the match from the server backup queue, so a deleted match is not uploaded
        // later.
        ulozisteServeru.zFronty(id)
        if (sd?.id != null && sd.klic != null) {
            // Web deletion goes through a persistent queue, so it is retried later if dosmazZWebu
            // fails now.
            ulozisteMazani.pridej(UlozisteMazani.Polozka(_adresaWebu.value, sd.id, sd.klic))
            ulozisteOdkazu.zapomen(sd.id)
            dosmazZWebu()
        }
    }

    /** Uloží rozehraný zápas. */
    fun uloz() {
        viewModelScope.launch { ulozTed() }
    }

    private suspend fun ulozTed() {
        // Does nothing unless a match, its starting data and its id are all present.
        val z = _zapas.value ?: return
        val v = vychozi ?: return
        val id = aktualniId ?: return
        ulozisteZapasu.uloz(id, zalozen, Ulozeni.zapis(z, v, casy, noveSeance, znacky, _ucastnici.value))
        // Na server se zálohují dohrané zápasy.
        if (z.stav.faze == Faze.KONEC && _ucetServeru.value != null) {
            // Queued by id; odesliZalohy later reads the stored record, so the newest save is what
            // gets uploaded.
            ulozisteServeru.doFronty(id)
            viewModelScope.launch(block = ZapasViewModelOdesliZalohy(this))
        }
    }

    /** Odloží zápas z obrazovky (bez ukládání). */
    private fun odloz() {
        // Cancels the timed-play watcher, so KonecCasu cannot fire on a match that is no longer
        // open.
        hlidacCasu?.cancel()
        vysilac.zapomen()
        // Everything is reset to its empty value. The stored record is left untouched, so the
        // callers save first.
        _zapas.value = null
        vychozi = null
        aktualniId = null
        hodinkyZapasu = null
        casy = emptyList()
        znacky = emptyMap()
        noveSeance = emptySet()
        _ucastnici.value = emptyList()
        _druhePodani.value = false
        _odkazSkoretap.value = null
        _sdileni.value = Ulozeni.Sdileni()
    }

    /** Zápas se dohraje teď (volná hra, nebo potvrzení konce). */
    fun dohrat() {
        // The engine decides whether ending is allowed; if it refuses, the reason appears in
        // varovani.
        proved(Tah.UkoncitZapas)
    }

    fun ukoncitZapas() = dohrat()

    /** Konec teď, dohraje se příště. */
    fun ukoncitDohratPriste() = domu()

    /** Ukončí zápas a zahodí ho i s kopií na webu. */
    fun ukoncitAZahodit() {
        // The id is captured before odloz clears aktualniId.
        val id = aktualniId
        viewModelScope.launch {
            odloz()
            if (id != null) zahodZaznam(id)
            _obrazovka.value = Obrazovka.Rozehrane(ulozisteZapasu.seznam())
        }
    }

    // ======================================================================= tahy

    /** Bod; [nacteno] = tah z hodinek, kterým stav pošle sběrač tahů sám. */
    fun bod(tym: TymId, nacteno: Boolean = false) {
        // The point is highlighted only if the engine accepted it.
        if (proved(Tah.Bod(tym), hodinkam = !nacteno)) {
            _zvyraznit.value = tym
            // Bod zapsaný na hodinkách telefon potvrdí pípnutím.
            if (nacteno) hlasovani.pipni()
        }
    }

    fun zpet() {
        proved(Tah.Zpet)
    }

    fun zvolTieBreak(tieBreak: Boolean) {
        proved(Tah.ZvolTieBreak(tieBreak))
    }

    fun zvolPodavajiciho(tym: TymId, hrac: Int) {
        proved(Tah.ZvolPodavajiciho(tym, hrac))
    }

    fun prohodStranyHracu(tym: TymId) {
        proved(Tah.ProhodStranyHracu(tym))
    }

    /** Prohodí týmy na displeji. */
    fun prohodStrany() {
        val z = _zapas.value ?: return
        // Changes only the display side. It bypasses the engine, so it records no time,
        // announcement or save.
        _zapas.value = z.copy(stav = z.stav.copy(vlevoNaDispleji = if (z.stav.vlevoNaDispleji == TymId.A) TymId.B else TymId.A))
    }

    fun nastavProhazovaniStran(p: ProhazovaniStran) {
        val z = _zapas.value ?: return
        val v = vychozi ?: return
        // Both the starting data and the live rules are changed, so that the save and the engine
        // agree on the side-switch rule.
        vychozi = v.copy(pravidla = v.pravidla.copy(prohazovaniStran = p))
        _zapas.value = z.copy(stav = z.stav.copy(pravidla = z.stav.pravidla.copy(prohazovaniStran = p)))
        _prohazovaniStran.value = p
        uloz()
    }

    fun eso() = rozhodci(Rozhodci.ESO)

    fun dvojchyba() = rozhodci(Rozhodci.DVOJCHYBA)

    private fun rozhodci(kod: String) {
        val s = _zapas.value?.stav ?: return
        // An ace gives the point to the serving team; a double fault gives it to the receiving
        // team.
        val tym = if (kod == Rozhodci.ESO) s.podani.tym else if (s.podani.tym == TymId.A) TymId.B else TymId.A
        // The referee code is passed as the tag, which also suppresses proved's normal
        // announcement in favour of the referee sentence below.
        if (proved(Tah.Bod(tym), kod)) {
            _zvyraznit.value = tym
            // Uses the state from before the point, so the sentence names the team that was
            // serving.
            if (_rezimHlasu.value.mluví) Hlaseni.rozhodci(s, kod, s.podani.tym, hlasovani.jazyk)?.let { hlasovani.rekni(it) }
        }
    }

    fun prepniDruhePodani() {
        // Toggled by the user. proved turns it back off after any accepted point.
        _druhePodani.value = !_druhePodani.value
    }

    fun zvyrazneniZobrazeno() {
        _zvyraznit.value = null
    }

    fun varovaniZobrazeno() {
        _varovani.value = null
    }

    /**
     * Provede tah: nový stav, čas, značky rozhodčího, hlášení, uložení, web, okénko, kamera
     * a hodinky. Vrací, jestli engine tah přijal.
     */
    private fun proved(tah: Tah, znacka: String? = null, hodinkam: Boolean = true): Boolean {
        // Without an open match nothing happens and false is returned.
        val z = _zapas.value ?: return false
        when (val v = Engine.proved(z, tah)) {
            is Vysledek.Odmitnuto -> {
                _varovani.value = v.duvod
                return false
            }
            is Vysledek.Prijato -> {
                // Every accepted move, Zpet included, appends a time, so casy grows in step with
                // the accepted moves.
                casy = casy + System.currentTimeMillis()
                if (tah is Tah.Bod) {
                    // The tags are the referee code plus the second-serve mark if it is set. For
                    // example, an ace on a second serve gives two tags, while a plain point gives
                    // none and no entry is made.
                    val tagy = listOfNotNull(znacka, Rozhodci.DRUHE_PODANI.takeIf { _druhePodani.value })
                    // The key is the index of the newest entry in the engine's record after this
                    // move.
                    if (tagy.isNotEmpty()) znacky = znacky + (v.zapas.zaznam.size - 1 to Rozhodci.slozit(tagy))
                    _druhePodani.value = false
                }
                _zapas.value = v.zapas
                // Překryv otevřený na tomto zařízení sleduje běžící zápas.
                PrenosActivity.stavZapasu.value = stavProPrenos()
                // Referee points are announced by rozhodci itself, so the normal sentence is
                // skipped when znacka is set.
                if (_rezimHlasu.value.mluví && znacka == null) {
                    Hlaseni.veta(v.zapas.stav, v.udalosti, RezimHlaseni.PODAVAJICI, hlasovani.jazyk)
                        ?.let { (veta, dulezite) -> hlasovani.rekni(veta, dulezite) }
                }
                // These run one after another in a single coroutine, so the web, club window and
                // camera are sent only after the save has finished.
                viewModelScope.launch {
                    ulozTed()
                    posliNaWeb(v.udalosti)
                    posliOkenko()
                    posliKamere()
                }
                // Moves that came from the watch are not echoed back from here; the watch
                // collector sends the state itself.
                if (hodinkam) odpovezHodinkam()
                return true
            }
        }
    }

    /** Okno hry na čas bez rozpisu: běží od začátku zápasu (nastaví ho hlidejCas). */
    private var oknoOdZacatku: Harmonogram.Okno? = null

    /** Okno kola: pevné, nebo podle rozpisu turnaje, jinak od začátku zápasu. */
    fun okno(): Harmonogram.Okno? {
        val v = vychozi ?: return null
        // Order of precedence: a fixed round window, then the tournament schedule when the match
        // is timed, then the window measured from the match start.
        return v.kolo ?: v.rozpis?.takeIf { v.pravidla.naCasMinut > 0 }?.let {
            Harmonogram.kolo(it.prvniKolo, v.pravidla.naCasMinut, it.prestavkaMin, System.currentTimeMillis())
        } ?: oknoOdZacatku
    }

    /** Ve hře na čas pošle po konci okna tah KonecCasu. */
    private fun hlidejCas() {
        hlidacCasu?.cancel()
        oknoOdZacatku = null
        val v = vychozi ?: return
        // Only timed matches get a watcher.
        if (!v.pravidla.naCas) return
        val pevne = okno()
        // Without a fixed window, the end is now plus the play length minus the time already
        // played, measured from first to last move. For example, 20 minutes with 5 minutes played
        // ends 15 minutes from now.
        val konec = pevne?.konec ?: System.currentTimeMillis() + v.pravidla.naCasMinut * 60_000L - (casy.lastOrNull()?.let { it - (casy.firstOrNull() ?: it) } ?: 0L)
        // The synthetic window is stored so that okno and the watch show the same end.
        if (pevne == null) oknoOdZacatku = Harmonogram.Okno(konec - v.pravidla.naCasMinut * 60_000L, konec)
        hlidacCasu = viewModelScope.launch {
            // A deadline that has already passed fires immediately.
            delay((konec - System.currentTimeMillis()).coerceAtLeast(0L))
            val s = _zapas.value?.stav ?: return@launch
            // The state is checked again after the wait, so a match that has ended or is already
            // past time is left alone.
            if (s.faze != Faze.KONEC && !s.poCase) proved(Tah.KonecCasu)
        }
    }

    // ======================================================================= účastníci, statistiky

    fun zvolSebe(tym: TymId, hrac: Int) {
        val v = vychozi ?: return
        // Records which player the user is, for name handling on the web and in statistics.
        vychozi = v.copy(ja = tym to hrac)
        // Only the first participant changes; the code treats it as the user.
        _ucastnici.value = _ucastnici.value.mapIndexed { i, u -> if (i == 0) u.copy(hrac = tym to hrac) else u }
        uloz()
    }

    fun konceSetu(): List<Long> {
        val v = vychozi ?: return emptyList()
        // The set end times come from the record and casy, so an empty result also means no match
        // is open.
        return PrubehTepu.konceSetu(v, _zapas.value?.zaznam ?: return emptyList(), casy)
    }

    fun statistikySad(): List<Statistiky.Sada> {
        val v = vychozi ?: return emptyList()
        // Includes the referee tags, so aces and double faults can be counted per set.
        return Statistiky.spocti(v, _zapas.value?.zaznam ?: return emptyList(), znacky)
    }

    /** Průběh zápasu po gemech (pro historii). */
    fun gemy(): List<Rozpis.Gem> {
        val v = vychozi ?: return emptyList()
        // noveSeance lets the breakdown mark where resumed sessions began.
        return Rozpis.sestav(v, _zapas.value?.zaznam ?: return emptyList(), casy, noveSeance)
    }

    fun vpravoTed(): Map<TymId, Int> {
        val v = vychozi ?: return emptyMap()
        return Statistiky.vpravoTed(v, _zapas.value?.zaznam ?: return emptyMap())
    }

    fun jmenaTymu(): List<String> {
        val t = _zapas.value?.stav?.tymy ?: return emptyList()
        // Team A first, then team B; empty when no match is open.
        return listOf(t.a, t.b).map { it.hraci.joinToString(" / ") }
    }

    /** Jméno toho, kdo podával (tým 0 = A). */
    fun podavajici(podava: Int, hrac: Int): String {
        val t = _zapas.value?.stav?.tymy ?: return ""
        val tym = if (podava == 0) t.a else t.b
        // Falls back to the team's first player, then to its colour name, when the index is out of
        // range.
        return tym.hraci.getOrNull(hrac) ?: tym.hraci.firstOrNull() ?: tym.barva.name
    }

    /**
     * Order: full profile name, server account name, web account name, then the localized word for
     * "me". Blank account names are skipped.
     */
    fun jmenoSHodinkami(): String =
        _profil.value.cele ?: _ucetServeru.value?.jmeno?.ifBlank { null } ?: _ucet.value?.jmeno?.ifBlank { null }
            ?: app.getString(R.string.ja)

    /** Pošle zápas jako text do jiného zařízení. */
    fun odesliZapasNaOstatni(context: Context) {
        val z = _zapas.value ?: return
        val v = vychozi ?: return
        // The text is the same serialized record that is saved on the phone.
        val text = Ulozeni.zapis(z, v, casy, noveSeance, znacky, _ucastnici.value)
        val posli = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // The new-task flag lets this work with a non-Activity context.
        context.startActivity(Intent.createChooser(posli, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    // ======================================================================= hlas

    fun nastavRezimHlasu(r: RezimHlasu) {
        _rezimHlasu.value = r
        // Keeps the speech engine's own switch in step with the chosen mode.
        hlasovani.mluveniZapnuto = r.mluví
    }

    fun nastavJazykHlasu(kod: String) {
        hlasovani.jazyk = Jazyk.podleKodu(kod)
        // With no match open, only the speech engine changes and uloz finds nothing to save.
        vychozi = vychozi?.copy(jazykHlasu = kod)
        uloz()
    }

    // ======================================================================= nastavení a profil

    /** Rozhodčí zvolený dřív, než je co uložit; uloží se s nastavením prvního zápasu. */
    private var rozhodciPredNastavenim = false

    fun nastavRozhodciho(povoleno: Boolean) {
        // Remembered even when no settings exist yet, so the default record in ulozNastaveniZapasu
        // can use it.
        rozhodciPredNastavenim = povoleno
        val n = _nastaveni.value ?: return
        viewModelScope.launch { ulozNastaveni(n.copy(rozhodci = povoleno)) }
    }

    fun nastavAdresuWebu(adresa: String) {
        viewModelScope.launch {
            ulozisteNastaveni.ulozAdresuWebu(adresa)
            // The flow gets the value read back from the store, not the raw argument.
            _adresaWebu.value = ulozisteNastaveni.adresaWebu()
        }
    }

    fun ulozProfil(jmeno: String, prijmeni: String) {
        // The screen sees the new name at once, before the store write and the server call finish.
        _profil.value = _profil.value.copy(jmeno = jmeno, prijmeni = prijmeni)
        viewModelScope.launch {
            ulozisteNastaveni.ulozProfil(_profil.value)
            // The server result is ignored; srovnejProfil reconciles later.
            sServerem { k, pristup -> k.ulozProfil(pristup, jmeno, prijmeni) }
        }
    }

    /** Srovná profil se serverem: kód ze serveru, jména tam, kde chybí. */
    suspend fun srovnejProfil() {
        val r = sServerem { k, pristup -> k.profil(pristup) } as? KlientServeru.Vysledek.Ok ?: return
        val p = _profil.value
        // Blank local names take the server's names; otherwise local names are pushed to the
        // server if they differ. The code always comes from the server.
        val novy = if (p.jmeno.isBlank() && p.prijmeni.isBlank()) {
            UlozisteNastaveni.Profil(r.hodnota.jmeno, r.hodnota.prijmeni, r.hodnota.kod)
        } else {
            if (p.jmeno != r.hodnota.jmeno || p.prijmeni != r.hodnota.prijmeni) {
                sServerem { k, pristup -> k.ulozProfil(pristup, p.jmeno, p.prijmeni) }
            }
            p.copy(kod = r.hodnota.kod)
        }
        _profil.value = novy
        ulozisteNastaveni.ulozProfil(novy)
    }

    // ======================================================================= účet na webu

    /** Přihlášení e-mailem; null = přihlášeno, jinak text chyby. */
    suspend fun prihlas(email: String, heslo: String): String? =
        when (val v = klientUctu.prihlas(_adresaWebu.value, email, heslo)) {
            is KlientUctu.Vysledek.Ok -> {
                val p = v.prihlaseni
                // The email typed here is stored with the session data.
                val u = UlozisteUctu.Ucet(p.token, p.obnova, p.platiDo, p.obnovaPlatiDo, p.jmeno, email, p.profil)
                ulozisteUctu.uloz(u)
                _ucet.value = u
                // Tries to link with the server account when one is logged in as well.
                propojUcty()
                null
            }
            // Wrong credentials and a rejected key both show the same message.
            KlientUctu.Vysledek.SpatneUdaje -> app.getString(R.string.chyba_udaje)
            KlientUctu.Vysledek.KlicNeplati -> app.getString(R.string.chyba_udaje)
            is KlientUctu.Vysledek.PrilisMnohoPokusu -> app.getString(R.string.chyba_pokusy, v.zkusZaSekund)
            is KlientUctu.Vysledek.Nepovedlo -> app.getString(R.string.chyba_spojeni, v.duvod)
        }

    fun odhlas() {
        // The flow is cleared first; the stored account is forgotten afterwards in the background.
        _ucet.value = null
        viewModelScope.launch { ulozisteUctu.zapomen() }
    }

    /** Platný token účtu na webu; prošlý se obnoví, odmítnutý účet se zapomene. */
    private suspend fun platnyTokenUctu(): String? {
        val u = _ucet.value ?: return null
        // A token that does not need a refresh is returned as it is.
        if (!u.chceObnovit()) return u.token
        // When the refresh key itself has expired, the account cannot be renewed, so the user is
        // logged out.
        if (u.obnovaVyprsela()) {
            odhlas()
            return null
        }
        return when (val v = klientUctu.obnov(_adresaWebu.value, u.obnova)) {
            is KlientUctu.Vysledek.Ok -> {
                val p = v.prihlaseni
                // Only the session fields change; name, email and profile are kept.
                val novy = u.copy(token = p.token, obnova = p.obnova, platiDo = p.platiDo, obnovaPlatiDo = p.obnovaPlatiDo)
                ulozisteUctu.uloz(novy)
                _ucet.value = novy
                novy.token
            }
            // A refusal logs the user out. Any other failure falls through to the old token, so an
            // offline phone stays logged in.
            KlientUctu.Vysledek.KlicNeplati, KlientUctu.Vysledek.SpatneUdaje -> {
                odhlas()
                null
            }
            else -> u.token
        }
    }

    /** Obnoví oba účty, když je čas. */
    suspend fun zkontrolujPrihlaseni() {
        // The web account is checked first, then the server account.
        platnyTokenUctu()
        platnyUcetServeru()
    }

    // ======================================================================= účet na serveru

    /** Přihlášení Googlem; "" = přihlášeno (nebo zrušeno), jinak druh chyby. */
    suspend fun prihlasGooglem(aktivita: Activity): String {
        // The empty string means success or cancellation, so every failure returns a non-empty
        // text.
        val k = klientServeru ?: return "nenastaveno"
        return when (val g = PrihlaseniGooglem.prihlas(aktivita)) {
            PrihlaseniGooglem.Vysledek.Zruseno -> ""
            PrihlaseniGooglem.Vysledek.ZadnyUcet -> "žádný účet"
            is PrihlaseniGooglem.Vysledek.Nepovedlo -> g.duvod
            is PrihlaseniGooglem.Vysledek.Ok -> when (val r = k.prihlasGooglem(g.idToken, g.nonce)) {
                is KlientServeru.Vysledek.Ok -> {
                    ulozRelaci(r.hodnota)
                    // After a new login, pending consents and backups are sent and partners are
                    // loaded.
                    viewModelScope.launch(block = ZapasViewModelDosliSouhlas(this))
                    viewModelScope.launch(block = ZapasViewModelOdesliZalohy(this))
                    nactiPartnery()
                    propojUcty()
                    ""
                }
                KlientServeru.Vysledek.Neprihlasen -> "odmítnuto"
                is KlientServeru.Vysledek.Nepovedlo -> r.duvod
            }
        }
    }

    /** Propojí účet na webu s účtem na serveru, když jsou přihlášené oba; nepovedené propojení žádný neodhlásí. */
    private suspend fun propojUcty() {
        if (_ucetServeru.value == null) return
        // Returns early if either account is missing; the link result is ignored and logs neither
        // account out.
        val klic = platnyTokenUctu() ?: return
        sServerem { k, pristup -> k.propojTorbeTec(pristup, klic) }
    }

    private suspend fun ulozRelaci(r: KlientServeru.Relace) {
        // The in-memory flow is set after the store write, as in ulozNastaveni.
        val u = UlozisteServeru.Ucet(r.pristup, r.obnova, r.platiDo, r.uzivatel, r.email, r.jmeno)
        ulozisteServeru.uloz(u)
        _ucetServeru.value = u
    }

    fun odhlasServer() {
        viewModelScope.launch {
            // Receives the account captured before the flow is cleared.
            odhlasServer(_ucetServeru.value)
            _ucetServeru.value = null
            _partneri.value = SeznamPartneru.Nacitam
        }
    }

    /** Smaže účet na serveru; "" = smazáno, jinak druh chyby. */
    suspend fun smazUcetServeru(): String =
        when (val r = sServerem { k, pristup -> k.smazUcet(pristup) }) {
            is KlientServeru.Vysledek.Ok -> {
                // Local data is forgotten only after the server confirms the deletion.
                ulozisteServeru.zapomen()
                _ucetServeru.value = null
                _partneri.value = SeznamPartneru.Nacitam
                ""
            }
            KlientServeru.Vysledek.Neprihlasen -> "nepřihlášeno"
            is KlientServeru.Vysledek.Nepovedlo -> r.duvod
        }

    /** Platný účet na serveru; prošlý přístup se obnoví, odmítnutá obnova účet zapomene. */
    private suspend fun platnyUcetServeru(): UlozisteServeru.Ucet? {
        val u = _ucetServeru.value ?: return null
        return if (u.chceObnovit()) obnovServer(u) else u
    }

    private suspend fun obnovServer(u: UlozisteServeru.Ucet): UlozisteServeru.Ucet? = obnovaServeru.withLock {
        // Obnovovací klíč platí jednou: obnovu, kterou mezitím udělalo jiné volání, stačí převzít.
        _ucetServeru.value?.takeIf { it.obnova != u.obnova }?.let { return@withLock it }
        // A missing client gives null, which lands in the else branch and returns the old account.
        when (val r = klientServeru?.obnov(u.obnova)) {
            is KlientServeru.Vysledek.Ok -> {
                ulozRelaci(r.hodnota)
                _ucetServeru.value
            }
            // Only an explicit refusal forgets the account; network errors keep it for a later
            // retry.
            KlientServeru.Vysledek.Neprihlasen -> {
                ulozisteServeru.zapomen()
                _ucetServeru.value = null
                null
            }
            else -> u
        }
    }

    /** Volání serveru s přihlášením; nepřijatý přístup se jednou obnoví a volání zopakuje. */
    private suspend fun <T> sServerem(
        volani: suspend (KlientServeru, String) -> KlientServeru.Vysledek<T>,
    ): KlientServeru.Vysledek<T> {
        val k = klientServeru ?: return KlientServeru.Vysledek.Neprihlasen
        val u = platnyUcetServeru() ?: return KlientServeru.Vysledek.Neprihlasen
        val r = volani(k, u.pristup)
        // Any answer other than Neprihlasen, success or error, is returned as it is.
        if (r != KlientServeru.Vysledek.Neprihlasen) return r
        // The call is retried only once, and only if the refresh produced a different account;
        // otherwise the first result stands.
        val obnoveny = obnovServer(u)?.takeIf { it != u } ?: return r
        return volani(k, obnoveny.pristup)
    }

    /** Pošle čekající zálohy dohraných zápasů. */
    suspend fun odesliZalohy() {
        // Processes the queue in order and stops at the first failed upload, leaving that id and
        // the ones after it queued.
        for (id in ulozisteServeru.cekajici()) {
            val z = ulozisteZapasu.nacti(id)
            if (z == null) {
                // A queued id with no stored record is dropped from the queue.
                ulozisteServeru.zFronty(id)
                continue
            }
            val o = z.obnoveno
            val s = _souhlasy.value
            val zaloha = ProServer.zaloha(o.zapas, o.vychozi, o.casy, o.noveSeance, o.znacky, o.ucastnici, s)
            // The partner payload is built only when at least one partner has consent.
            val proPartnery = if (s.partneri.isEmpty()) null else ProPartnery.sestav(
                o.zapas, o.vychozi, o.casy, o.noveSeance, o.znacky, o.ucastnici, s, _profil.value.cele, _profil.value.kod.ifBlank { null },
            )
            val r = sServerem { k, pristup -> k.ulozZapas(pristup, id, z.zalozen, zaloha.dohrano, zaloha.zaznam, zaloha.souhrn, proPartnery) }
            if (r !is KlientServeru.Vysledek.Ok) return
            ulozisteServeru.zFronty(id)
        }
    }

    // ======================================================================= souhlasy a partneři

    private fun zmenSouhlasy(zmena: (Souhlasy) -> Souhlasy) {
        // Applied in memory first. The store write and the send to the server follow in the
        // background.
        _souhlasy.value = zmena(_souhlasy.value)
        viewModelScope.launch {
            ulozisteSouhlasu.uloz(_souhlasy.value)
            dosliSouhlas()
        }
    }

    fun nastavSbiraniZdravi(povoleno: Boolean) = zmenSouhlasy { it.copy(sbiratZdravi = povoleno) }

    fun nastavNaServer(udaj: Souhlasy.Udaj, povoleno: Boolean) = zmenSouhlasy { it.prepni(udaj, povoleno) }

    fun nastavPartnera(partner: String, povoleno: Boolean) = zmenSouhlasy {
        if (povoleno) it.zapniPartnera(partner, System.currentTimeMillis()) else it.vypniPartnera(partner)
    }

    fun nastavUdajPartnerovi(partner: String, udaj: Souhlasy.Udaj, povoleno: Boolean) =
        zmenSouhlasy { it.prepniPartnerovi(partner, udaj, povoleno) }

    fun nastavOkenko(okenko: String, hodnota: Boolean?) = zmenSouhlasy { it.nastavOkenko(okenko, hodnota) }

    /** Pošle souhlasy, které server ještě nemá. */
    suspend fun dosliSouhlas() {
        // A null result means nothing is waiting to be sent.
        val s = ulozisteSouhlasu.cekaNaServer() ?: return
        val r = sServerem { k, pristup ->
            k.zapisSouhlas(pristup, s.sbiratZdravi, s.server.map { it.hodnota }, ZNENI_SOUHLASU, s.partneri, s.okenka)
        }
        // Marked as sent only on Ok, so a failed send is retried by the next dosliSouhlas.
        if (r is KlientServeru.Vysledek.Ok) ulozisteSouhlasu.oznacOdeslano(s)
    }

    fun nactiPartnery() {
        // Without a server account the list is not touched.
        if (_ucetServeru.value == null) return
        _partneri.value = SeznamPartneru.Nacitam
        viewModelScope.launch {
            _partneri.value = when (val r = sServerem { k, pristup -> k.partneri(pristup) }) {
                is KlientServeru.Vysledek.Ok -> SeznamPartneru.Ok(r.hodnota)
                else -> SeznamPartneru.Nepovedlo
            }
        }
    }

    fun obnovPartnery() = nactiPartnery()

    /** Pozvánka klubu z odkazu. */
    fun prijmiPozvanku(klubId: String) {
        // Ids that fail validation are ignored without any message.
        if (!Souhlasy.platneId(klubId)) return
        _pozvanka.value = klubId
        nactiPartnery()
    }

    fun prijmoutPozvanku() {
        val p = _pozvanka.value ?: return
        // Accepting sets consent for the club as a partner with the current time.
        nastavPartnera(p, true)
        _pozvanka.value = null
    }

    fun odmitnoutPozvanku() {
        _pozvanka.value = null
    }

    /** Export vlastních dat do souboru. */
    suspend fun mojeData(): MojeData {
        // The server part is optional: without a server account or on failure the export contains
        // only phone data.
        val zeServeru = (sServerem { k, pristup -> k.mojeData(pristup) } as? KlientServeru.Vysledek.Ok)?.hodnota
        val vTelefonu = ulozisteZapasu.seznam().map { Triple(it.id, it.zalozen, ExportDat.zapasBezKlicu(it.obnoveno)) }
        val u = _ucetServeru.value
        val text = ExportDat.sestav(
            System.currentTimeMillis(), BuildConfig.VERSION_NAME, _souhlasy.value, vTelefonu,
            u?.let { ExportDat.Ucet(it.email, it.jmeno) }, zeServeru,
        )
        // A failed write throws IllegalStateException to the caller.
        val soubor = mojeDataSoubor(text) ?: error("export se nepodařilo zapsat")
        // bezServeru reflects only whether a server account exists, not whether the server call
        // succeeded.
        return MojeData(soubor, bezServeru = u == null)
    }

    // ======================================================================= web

    fun nastavSdileni(rezim: String, bezJmen: Boolean, vsechnaJmena: Boolean = _sdileni.value.vsechnaJmena) {
        val v = vychozi ?: return
        // Hiding names always turns off the all-names option.
        val sd = v.sdileni.copy(rezim = rezim, bezJmen = bezJmen, vsechnaJmena = vsechnaJmena && !bezJmen)
        vychozi = v.copy(sdileni = sd)
        _sdileni.value = sd
        viewModelScope.launch {
            // Tournament matches do not change the saved default sharing mode.
            _nastaveni.value?.let { if (!jeTurnajovy) ulozNastaveni(it.copy(sdileniRezim = rezim, sdileniBezJmen = bezJmen)) }
            // A web copy is created only the first time; later mode changes reuse its id and key.
            if (sd.zapnuto && sd.id == null) zalozNaWebu()
            ulozTed()
            posliNaWeb(emptyList())
        }
    }

    /** Založí kopii zápasu na webu; odkaz si zapamatuje první zpráva (posliNaWeb), která jde hned po ní. */
    private suspend fun zalozNaWebu() {
        // If creating the copy fails, sharing keeps a null id and posliNaWeb sends nothing.
        val z = klientWebu.zaloz(_adresaWebu.value, platnyTokenUctu()) ?: return
        val v = vychozi ?: return
        val sd = v.sdileni.copy(id = z.id, klic = z.klic)
        vychozi = v.copy(sdileni = sd)
        _sdileni.value = sd
    }

    /** Nabídne web novou zprávu podle režimu sdílení. */
    private fun posliNaWeb(udalosti: List<Udalost>) {
        val z = _zapas.value ?: return
        val v = vychozi ?: return
        val sd = v.sdileni
        val id = sd.id ?: return
        val klic = sd.klic ?: return
        // Requires the id, the key and sharing to be on, all three.
        if (!sd.zapnuto) return
        val konec = z.stav.faze == Faze.KONEC
        // A set, round or match end counts as a set boundary, and so does a finished match with no
        // events.
        val poSetu = konec || udalosti.any { it is Udalost.SetZiskan || it is Udalost.KoloSkoncilo || it is Udalost.ZapasSkoncil }
        val posilat = when (sd.rezim) {
            "live" -> true
            "set" -> poSetu || udalosti.isEmpty()
            else -> poSetu || udalosti.isEmpty() ||
                (udalosti.any { it is Udalost.GemZiskan } && z.stav.gemy.soucet % 2 == 1)
        }
        if (!posilat) return
        // Each message sent gets the next sequence number, which is saved in the sharing data.
        val poradi = sd.poradi + 1
        vychozi = v.copy(sdileni = sd.copy(poradi = poradi))
        _sdileni.value = vychozi!!.sdileni
        // The broadcaster handles delivery; here the request is only offered.
        vysilac.nabidni(Vysilac.Zadost(_adresaWebu.value, id, klic, zpravaProWeb(z, v, poradi)))
        viewModelScope.launch {
            // The local link list always gets the latest players and score for My matches.
            ulozisteOdkazu.zapamatuj(
                UlozisteOdkazu.Odkaz(id, System.currentTimeMillis(), z.stav.tymy.a.hraci.joinToString(" / "), z.stav.tymy.b.hraci.joinToString(" / "), skore(z), sd.bezJmen),
            )
        }
    }

    /** Zpráva o zápasu pro web (kopie zápasu i jeho zveřejnění na serveru). */
    private fun zpravaProWeb(z: Zapas, v: Ulozeni.Vychozi, poradi: Int) =
        Zprava.sestav(z, v, casy, noveSeance, znacky, PravidlaProWeb.z(v.pravidla), poradi, z.stav.faze == Faze.KONEC, jmena = jmenaVen(v))

    /** Jména pro web: bez jmen nic, všichni jménem oba týmy, jinak jen vlastní jméno. */
    private fun jmenaVen(v: Ulozeni.Vychozi): Pair<List<String>, List<String>>? {
        val sd = v.sdileni
        if (sd.bezJmen) return null
        // With all names shared, both teams are sent exactly as entered.
        if (sd.vsechnaJmena) return v.tymy.a.hraci to v.tymy.b.hraci
        // Placeholder names for players whose real names are not shared.
        val zastupce = { i: Int -> "Hráč $i" }
        val (a, b) = JmenaVen.jen(v.tymy, v.ja, zastupce) ?: return null
        // Placeholders are numbered 1 and 2 for team A and from 3 for team B. For example, a
        // hidden team B pair becomes "Hráč 3" and "Hráč 4".
        return (a ?: v.tymy.a.hraci.indices.map { zastupce(it + 1) }) to (b ?: v.tymy.b.hraci.indices.map { zastupce(it + 3) })
    }

    /** Stáhne zápas z webu i s jeho veřejnou kopií na serveru. */
    fun smazZWebu() {
        val v = vychozi ?: return
        val sd = v.sdileni
        val zapas = aktualniId
        // Pending sends are dropped first, so no message goes out after the copy is removed.
        vysilac.zapomen()
        // Sharing is turned off and the id and key are dropped, so posliNaWeb stops.
        val bez = sd.copy(rezim = "ne", id = null, klic = null)
        vychozi = v.copy(sdileni = bez)
        _sdileni.value = bez
        _odkazSkoretap.value = null
        viewModelScope.launch {
            // Withdraws the public copy on the server; the result is ignored.
            if (zapas != null) sServerem { k, pristup -> k.zrusZverejneni(pristup, zapas) }
            if (sd.id != null && sd.klic != null) {
                // The web copy is queued for deletion before the new state is saved, so the
                // deletion survives even if this attempt fails.
                ulozisteMazani.pridej(UlozisteMazani.Polozka(_adresaWebu.value, sd.id, sd.klic))
                ulozisteOdkazu.zapomen(sd.id)
            }
            ulozTed()
            dosmazZWebu()
        }
    }

    /** Smaže z webu, co čeká ve frontě mazání. */
    suspend fun dosmazZWebu() {
        // Items that fail to delete stay in the queue for the next run.
        for (p in ulozisteMazani.vse()) {
            if (klientWebu.smaz(p.adresa, p.id, p.klic)) zahoditUlozenyPolozku(p)
        }
    }

    suspend fun smazZFronty(p: UlozisteMazani.Polozka) {
        ulozisteMazani.odeber(p)
    }

    /** Zveřejní zápas na serveru, jak teď stojí (veřejná kopie, která už je, dostane novou zprávu), a zapamatuje si odkaz na ni. */
    suspend fun zjistiOdkazSkoretap() {
        val id = aktualniId ?: return
        val z = _zapas.value ?: return
        val v = vychozi ?: return
        // Published with sequence number 0; failure leaves the link null.
        val verejny = (sServerem { k, pristup -> k.zverejniZapas(pristup, id, zpravaProWeb(z, v, 0)) } as? KlientServeru.Vysledek.Ok)?.hodnota
        // The public id is appended to the match page prefix.
        _odkazSkoretap.value = verejny?.let { STRANKA_ZAPASU + it }
    }

    fun odkazNaZapas(): String? = _odkazSkoretap.value ?: _sdileni.value.id?.let { odkazNaZapas(it) }

    /**
     * trimEnd removes a trailing slash from the address, so the path does not get a double slash.
     */
    fun odkazNaZapas(webId: String): String = _adresaWebu.value.trimEnd('/') + "/zapasy/" + webId

    fun zapomenOdkaz(webId: String) {
        viewModelScope.launch {
            ulozisteOdkazu.zapomen(webId)
            val o = _obrazovka.value as? Obrazovka.MojeZapasy ?: return@launch
            // Only rows that exist just on the phone disappear; server history rows stay.
            _obrazovka.value = o.copy(zapasy = o.zapasy.filterNot { it.webId == webId && it.jenLokalne })
        }
    }

    /** Okénko klubu: stav zápasu podle globální volby (null = nesdílet). */
    private suspend fun posliOkenko() {
        // Without a stored choice nothing is sent to the club window.
        val jak = nactiOkenko ?: return
        val klub = vychozi?.klub ?: return
        val id = aktualniId ?: return
        val z = _zapas.value ?: return
        val v = vychozi ?: return
        // Names are included only when the global choice is true.
        val data = Okenko.sestav(z, zalozen, if (jak) v.tymy.a.hraci to v.tymy.b.hraci else null)
        sServerem { k, pristup -> k.ulozOkenko(pristup, id, klub, data) }
    }

    // ======================================================================= fotostudio

    /** Data sdílecí karty zápasu na obrazovce (z jeho obnoveného stavu), datum je jeho založení. */
    fun dataStudia(): Studio.Data? {
        val z = _zapas.value ?: return null
        val v = vychozi ?: return null
        // Builds the same restored-state bundle the store would produce, using the creation time
        // as the date.
        return Studio.data(Ulozeni.Obnoveno(z, v, casy, noveSeance, znacky, _ucastnici.value), zalozen)
    }

    // ======================================================================= kamera

    /** Stav pro přenos ve tvaru, který čte Tabule. */
    fun stavProPrenos(): String? {
        val s = _zapas.value?.stav ?: return null
        // Relies on proHodinky returning at least 17 fields separated by '|'.
        val pole = proHodinky(s, okno()).split('|').toMutableList()
        // Field 6 is empty for team A serving and "B" for team B.
        pole[6] = if (s.podani.tym == TymId.A) "" else "B"
        // Tabule dělí hráče mezerou, mezera uvnitř jména se proto nahradí pevnou.
        pole[15] = s.tymy.a.hraci.joinToString(" ") { it.replace(' ', '\u00A0') }
        pole[16] = s.tymy.b.hraci.joinToString(" ") { it.replace(' ', '\u00A0') }
        // The serving player's index is appended as an extra last field.
        return (pole + s.podani.hrac.toString()).joinToString("|")
    }

    /** Založí relaci kamery; null = hotovo, jinak id textu chyby. */
    suspend fun zalozKameru(jmena: Boolean): Int? {
        // Returns a string resource id, so the screen can show the reason.
        if (_ucetServeru.value == null) return R.string.ucet_neprihlasen_popis
        return when (val r = sServerem { k, pristup -> k.kameraZaloz(pristup) }) {
            is KlientServeru.Vysledek.Ok -> {
                // Remembered before the first write, so every later posliKamere uses the same
                // choice.
                kameraJmena = jmena
                _kamera.value = r.hodnota
                posliKamere()
                null
            }
            else -> R.string.kamera_nejde
        }
    }

    fun odpojKameru() {
        val kod = _kamera.value ?: return
        _kamera.value = null
        // The local session is cleared at once; the server is told afterwards and the result is
        // ignored.
        viewModelScope.launch { sServerem { k, pristup -> k.kameraKonec(pristup, kod) } }
    }

    private suspend fun posliKamere() {
        val kod = _kamera.value ?: return
        val stav = stavProPrenos() ?: return
        // Without names the state is passed through Tabule.bezJmen before it is sent.
        val r = sServerem { k, pristup -> k.kameraZapis(pristup, kod, if (kameraJmena) stav else Tabule.bezJmen(stav)) }
        // Relace kamery skončila na druhé straně.
        if (r is KlientServeru.Vysledek.Ok && !r.hodnota) _kamera.value = null
    }

    // ======================================================================= hodinky

    fun odpovezHodinkam() {
        // Sends null as the state when no match is open, together with the current id.
        MostHodinek.posliStav(
            app, viewModelScope,
            _zapas.value?.stav?.let { proHodinky(it, okno(), _souhlasy.value.meritSmi) },
            aktualniId,
        )
    }

    // ======================================================================= turnaj

    fun otevriZTurnaje() {
        _obrazovka.value = Obrazovka.ZTurnaje()
        obnovZTurnaje()
    }

    fun obnovZTurnaje() {
        // The existing list is kept while loading, only the loading flag is set and the error
        // cleared.
        val ted = _obrazovka.value as? Obrazovka.ZTurnaje ?: Obrazovka.ZTurnaje()
        _obrazovka.value = ted.copy(nacitam = true, chyba = null)
        viewModelScope.launch {
            val token = platnyTokenUctu()
            val o = if (token == null) ted.copy(nacitam = false, neprihlaseny = true) else
                when (val r = klientUctu.mojeZapasy(_adresaWebu.value, token)) {
                    is KlientUctu.Zapasy.Ok -> {
                        // The offset is saved for computing the round window in hrajZTurnaje.
                        odchylka = r.odchylka ?: 0L
                        ted.copy(zapasy = r.zapasy, nacitam = false, bezSite = false, neprihlaseny = false)
                    }
                    KlientUctu.Zapasy.KlicNeplati -> ted.copy(nacitam = false, neprihlaseny = true)
                    is KlientUctu.Zapasy.Nepovedlo -> ted.copy(nacitam = false, bezSite = true, chyba = r.duvod)
                }
            // Applied only if the tournament screen is still shown.
            if (_obrazovka.value is Obrazovka.ZTurnaje) _obrazovka.value = o
        }
    }

    fun zpetZeZTurnaje() {
        // Cancels a pending delayed start before going home.
        cekaniNaStart?.cancel()
        domu()
    }

    /** Zahraje turnajový zápas; před začátkem kola čeká na pořadatele. */
    fun hrajZTurnaje(zapas: KlientUctu.TurnajovyZapas) {
        // The tournament's format fields are converted to engine rules; a refusal shows its reason
        // on the tournament screen.
        val p = when (val r = ZTurnaje.pravidla(zapas.format, zapas.shoda, zapas.viteznychSetu, zapas.rozhodujiciSet, zapas.naCasMin, zapas.podaniPo)) {
            is ZTurnaje.Prevod.Ok -> r.pravidla
            is ZTurnaje.Prevod.Ne -> {
                (_obrazovka.value as? Obrazovka.ZTurnaje)?.let { _obrazovka.value = it.copy(chyba = r.duvod) }
                return
            }
        }
        val n = _nastaveni.value
        // Team colours come from the saved settings, with blue and red as defaults.
        val barvaA = vyctem(n?.barvaA, Barva.MODRA)
        val barvaB = vyctem(n?.barvaB, Barva.CERVENA)
        // The round window exists only when a start time is known; the tournament's own length
        // wins over the converted rules.
        val kolo = zapas.zacatekMs?.let { ZTurnaje.okno(it, zapas.naCasMin ?: p.naCasMinut, odchylka) }
        val v = Ulozeni.Vychozi(
            p, Tymy(Tym(barvaA, zapas.hraciA), Tym(barvaB, zapas.hraciB)), Podani(TymId.A, 0),
            sdileni = Ulozeni.Sdileni(ZTurnaje.sdileni(zapas.sdileni) ?: "ne", n?.sdileniBezJmen ?: false),
            jazykHlasu = n?.jazykHlasu ?: "cs", kolo = kolo, turnajovyZapas = zapas.id,
            klub = zapas.klub.takeIf { Souhlasy.platneId(it) },
        )
        // With no round window this is 0 minus now, which is negative, so the match starts at
        // once.
        val zaChvili = (kolo?.zacatek ?: 0L) - System.currentTimeMillis()
        if (zaChvili <= 0) return zacni(v)
        (_obrazovka.value as? Obrazovka.ZTurnaje)?.let { _obrazovka.value = it.copy(ceka = zapas) }
        cekaniNaStart?.cancel()
        cekaniNaStart = viewModelScope.launch {
            // Only one delayed start exists, since any previous wait was cancelled just before.
            delay(zaChvili)
            zacni(v)
        }
    }

    fun zrusCekaniNaStart() {
        cekaniNaStart?.cancel()
        (_obrazovka.value as? Obrazovka.ZTurnaje)?.let { _obrazovka.value = it.copy(ceka = null) }
    }

    companion object {
        /** Verze znění souhlasů, které se posílají na server. */
        const val ZNENI_SOUHLASU = 1
        /** Veřejný klíč serveru (posílá se v hlavičce apikey). */
        const val VEREJNY_KLIC = ""
        private const val STRANKA_ZAPASU = "https://aplikace.example/zapas.html?id="
        /**
         * Preferences file and key holding the global club-window choice.
         */
        private const val OKENKO_SOUBOR = "okenko"
        private const val OKENKO = "jak"
        /**
         * Shared by all instances; set in every init.
         */
        private var okenkoPrefs: SharedPreferences? = null

        /** Globální volba okénka: null = nesdílet, false = bez jmen, true = se jmény. */
        val nactiOkenko: Boolean?
            get() = okenkoPrefs?.takeIf { it.contains(OKENKO) }?.getBoolean(OKENKO, false)

        fun ulozOkenko(b: Boolean?) {
            // Does nothing before any view model has been created.
            val e = okenkoPrefs?.edit() ?: return
            (if (b == null) e.remove(OKENKO) else e.putBoolean(OKENKO, b)).apply()
        }

        /** Skóre zápasu jako text: dohrané sety, jinak gemy (v Americanu body). */
        internal fun skore(z: Zapas): String {
            val s = z.stav
            val ted = if (s.pravidla.format == Format.AMERICANO) s.body else s.gemy
            // Finished sets are joined with spaces, for example "6:4 3:6". With none finished it
            // shows the current games, or points in Americano, such as "2:1".
            return s.dohraneSety.joinToString(" ") { "${it.a}:${it.b}" }.ifBlank { "${ted.a}:${ted.b}" }
        }
    }
}
