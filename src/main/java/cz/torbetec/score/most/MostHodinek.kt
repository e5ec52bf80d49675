/*
 * Connects the phone app with its connected watches through the Wearable message API. Incoming
 * messages enter through prijmi and prijmiTep and are republished as flows for collectors, and
 * posliStav sends the match state out. For each session, the last accepted order number is kept in
 * private SharedPreferences. potvrd updates that record, and every outgoing state carries it so
 * the watch can see what has been recorded.
 */
package cz.torbetec.score.most

import android.content.Context
import android.util.Log
import com.google.android.gms.wearable.Wearable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

object MostHodinek {

    // Cesty zpráv mezi mobilem a hodinkami.
    const val CESTA_TAH = "/padel/tah"
    const val CESTA_STAV = "/padel/stav"
    const val CESTA_DOTAZ = "/padel/dotaz"
    // Zpráva s dotazem na stav.
    const val DOTAZ = "?"

    // Cesta, kterou hodinka posílá zpět mobilu s tepem.
    const val CESTA_TEP = "/padel/tep"

    // Kolik posledních relací se v potvrzeních pamatuje.
    private const val RELACI = 6

    /**
     * There is no replay, so a tah emitted while nobody collects is lost. Once 32 items wait on a
     * slow collector, tryEmit returns false and the item is dropped rather than suspending.
     */
    private val _zHodinek = MutableSharedFlow<TahyHodinek.Tah>(
        extraBufferCapacity = 32,
        onBufferOverflow = BufferOverflow.SUSPEND
    )
    val zHodinek = _zHodinek.asSharedFlow()

    /**
     * A query becomes a Tah whose text is DOTAZ, with no session or order. Any other text goes
     * through rozeber.
     */
    fun prijmi(tah: String) {
        _zHodinek.tryEmit(
            if (tah == DOTAZ) TahyHodinek.Tah(null, null, DOTAZ, null)
            else TahyHodinek.rozeber(tah)
        )
    }

    // Počet přijatých zpráv s tepem.
    private val _tepuZapsano = MutableStateFlow(0)
    val tepuZapsano = _tepuZapsano.asStateFlow()

    // Přijaté tepy jako dvojice (odkud, zpráva).
    private val _tepy = MutableSharedFlow<Pair<String, String>>(extraBufferCapacity = 32)
    val tepy = _tepy.asSharedFlow()

    private const val TAG = "MostHodinek"

    // Potvrzení hodinek (`relace -> poslední pořadí`) se ukládají v SharedPreferences.
    private const val POTVRZENI = "hodinky_potvrzeni"

    /**
     * When the key is missing, the result is an empty map.
     */
    internal fun potvrzeni(context: Context): Map<String, Long> =
        TahyHodinek.ctiPotvrzeni(
            context.getSharedPreferences(POTVRZENI, Context.MODE_PRIVATE).getString("seznam", null))

    // Poslední potvrzené pořadí pro danou relaci.
    fun posledni(context: Context, relace: String): Long? =
        potvrzeni(context)[relace]

    // Nejnovější relace jde na začátek, drží se jen prvních RELACI.
    fun potvrd(context: Context, relace: String, poradi: Long) {
        // The new entry goes first, then the other stored sessions in their stored order, capped
        // at RELACI. For example, stored a:3,b:5 followed by potvrd(b,6) gives b:6,a:3. commit
        // writes synchronously.
        val novy = (mapOf(relace to poradi) + (potvrzeni(context) - relace))
            .entries.take(RELACI).associate { it.key to it.value }
        context.getSharedPreferences(POTVRZENI, Context.MODE_PRIVATE)
            .edit().putString("seznam", TahyHodinek.potvrzeni(novy)).commit()
    }

    // Zpráva s tepem má části oddělené středníky.
    fun prijmiTep(context: Context, zprava: String, odkud: String = "") {
        val d = zprava.split(";")
        val tep = d.getOrNull(0)?.toIntOrNull()
        val zona = d.getOrNull(1).orEmpty().ifBlank { "?" }
        val frekvence = d.getOrNull(2)
        // Denní CSV s tepem (mereni/tep-RRRR-MM-DD.csv).
        ZaznamTepu(context).zapis(tep, zona, frekvence.orEmpty())
        // Counts every message, readable or not, and passes on the raw text together with the
        // sender's node id.
        _tepuZapsano.value++
        _tepy.tryEmit(odkud to zprava)
    }

    // Pošle stav zápasu spolu s potvrzeními všem připojeným hodinkám.
    fun posliStav(context: Context, rozsah: CoroutineScope, stav: String?, zapas: String? = null) {
        rozsah.launch(Dispatchers.IO) {
            // Potvrzení se přikládají vždy, i bez stavu.
            val potv = TahyHodinek.potvrzeni(potvrzeni(context))
            // For example, stav 3:1 with no zapas and confirmations {a:4} gives 3:1||a:4. Without
            // a stav, the first part is a dash.
            val zprava = if (stav == null) "-|$potv"
                         else "$stav|${zapas ?: ""}|$potv"
            try {
                // Nodes are sent to one after another. An exception ends the loop, so any later
                // nodes are skipped and only a debug log remains.
                val uzly = Wearable.getNodeClient(context).connectedNodes.await()
                val klient = Wearable.getMessageClient(context)
                for (uzel in uzly) {
                    klient.sendMessage(uzel.id, CESTA_STAV, zprava.toByteArray(Charsets.UTF_8)).await()
                }
            } catch (e: Exception) {
                Log.d(TAG, "stav se hodinkám neposlal: ${e.message}")
            }
        }
    }
}
