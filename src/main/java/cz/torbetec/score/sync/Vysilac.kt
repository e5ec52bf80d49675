/*
 * Sends the newest match snapshot to the web in the background so the caller never waits. nabidni
 * puts the message into the single cekajici slot and starts one coroutine in the given scope if
 * none is running. odesilej then empties that slot until nothing is left, so only the newest
 * message is sent. Progress goes out through stav, and the time of the last accepted send through
 * naposledy; zapomen cancels the loop and resets both.
 */
package cz.torbetec.score.sync

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Vysílač na pozadí — posílá webovou kopii zápasu.
 *
 * Princip: řídička jen „nabídne“ sestavenou zprávu a jede dál. Na pozadí coroutina
 * odesílá jen poslední zprávu, kterou má k dispozici — starší, kterou mezitím
 * nahradila novější, rovnou zahodí.
 */
class Vysilac(
    private val rozsah: CoroutineScope,
    private val klient: KlientWebu = KlientWebu(),
) {
    /**
     * - TICHO: nic se neodesílá.
     * - ODESILAM: zpráva je na cestě, čeká se na odpověď.
     * - ODESLANO: web zprávu přijal.
     * - ZKOUSIM: pokus nevyšel — další přijde po odstupu.
     * - VZDAL: web sdílení odmítl, nebo selhalo víc než [MAX_POKUSU] pokusů za sebou — dál se neposílá.
     */
    enum class Stav { TICHO, ODESILAM, ODESLANO, ZKOUSIM, VZDAL }

    /** Co odeslat — včetně adresy a klíče. */
    data class Zadost(val adresa: String, val id: String, val klic: String, val telo: String)

    private val _stav = MutableStateFlow(Stav.TICHO)
    val stav: StateFlow<Stav> = _stav.asStateFlow()

    // Kdy naposledy web potvrdil přijetí.
    private val _naposledy = MutableStateFlow(0L)
    val naposledy: StateFlow<Long> = _naposledy.asStateFlow()

    // Poslední nespotřebovaná zpráva — null, když nic nečeká. Nejnovější vítězí.
    private var cekajici: Zadost? = null
    /**
     * A new sender is launched only when this is null or no longer active, so at most one loop
     * runs per instance.
     */
    private var bezi: Job? = null

    /** Nabídni současný stav. Nijak nečeká — dosud neodeslaná zpráva se jen nahradí novější. */
    fun nabidni(zadost: Zadost) {
        cekajici = zadost
        if (bezi?.isActive != true) bezi = rozsah.launch { odesilej() }
    }

    private suspend fun odesilej() {
        // pokus counts failures in a row, even across messages: a newer message that replaces a
        // failing one keeps the count, and only an accepted send resets it.
        var pokus = 0
        while (true) {
            // Vezmi poslední zprávu a rovnou ji spotřebuj, ať mezitím přicházející nejnovější
            // neskončí zahozená — pak se čeká výsledek, a až pak se rozhoduje, co dál.
            val chci = cekajici ?: break
            cekajici = null
            _stav.value = Stav.ODESILAM
            // Zastaraly is handled like Ulozeno, so it counts as accepted and updates naposledy.
            when (val v = klient.posli(chci.adresa, chci.id, chci.klic, chci.telo)) {
                is KlientWebu.Vysledek.Ulozeno,
                is KlientWebu.Vysledek.Zastaraly -> {
                    _naposledy.value = System.currentTimeMillis()
                    _stav.value = Stav.ODESLANO
                    pokus = 0
                }
                is KlientWebu.Vysledek.Zkusit -> {
                    // Když mezitím nepřišlo nic novějšího, zkusí se tatáž zpráva znovu.
                    pokus += 1
                    // The failed message goes back only into an empty slot, so a message offered
                    // during the send wins.
                    if (cekajici == null) cekajici = chci
                    // With MAX_POKUSU 8, each of the first eight failures waits and retries, and
                    // the ninth failure in a row gives up and drops anything waiting.
                    val konec = pokus > MAX_POKUSU
                    if (konec) {
                        Log.w(TAG, "vzdávám po $MAX_POKUSU pokusech: ${v.duvod}")
                        _stav.value = Stav.VZDAL; cekajici = null; break
                    }
                    _stav.value = Stav.ZKOUSIM
                    delay(odstup(pokus))
                }
                is KlientWebu.Vysledek.Vzdat -> {
                    Log.w(TAG, "sdílení vzdávám: ${v.duvod}")
                    _stav.value = Stav.VZDAL; cekajici = null; break
                }
            }
        }
        if (_stav.value == Stav.ODESILAM) _stav.value = Stav.TICHO
    }

    /** Rozestup od: 2 s první opakování, každé další double, max 60 s, potom stejné. */
    private fun odstup(pokus: Int): Long {
        // The exponent is capped at 5: pokus 1 waits 2 000 ms, 2 waits 4 000 and 5 waits 32 000.
        // At 6 the wait would be 64 000, which is cut to 60 000, and every later attempt also
        // waits 60 000.
        val exp = (pokus - 1).coerceAtMost(5)
        return (2_000L shl exp).coerceAtMost(60_000)
    }

    /** Zapomene rozjeté sdílení a vrátí stav na začátek. */
    fun zapomen() {
        cekajici = null
        // Cancelling also interrupts a pending delay or send; naposledy 0 means no send has been
        // confirmed.
        bezi?.cancel(); bezi = null
        _stav.value = Stav.TICHO
        _naposledy.value = 0L
    }

    private companion object {
        /** Kolik neúspěšných pokusů za sebou se ještě zkouší znovu. */
        const val MAX_POKUSU = 8
        const val TAG = "Vysilac"
    }
}
