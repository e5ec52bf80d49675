/*
 * Wraps reads and writes of Compose MutableState holders for the setup, account and login screens,
 * so each field is read or written through one named function. The login launcher ties them
 * together. It sets the busy flag, then runs the suspend callback in the given scope with the
 * current name and password. It stores the returned message in the error state, or an empty string
 * when the result is null, and always clears the busy flag afterwards.
 */
package cz.torbetec.score.app

import androidx.compose.runtime.MutableState
import cz.torbetec.score.core.Barva
import cz.torbetec.score.core.Format
import cz.torbetec.score.core.ProhazovaniStran
import cz.torbetec.score.core.Shoda
import cz.torbetec.score.core.TymId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Čtení a zápis stavů přihlašovací obrazovky.
internal fun PrihlaseniGet294(u: MutableState<String>): String = u.value
internal fun PrihlaseniGet298(u: MutableState<String>): String = u.value
internal fun PrihlaseniGet301(u: MutableState<String>): String = u.value

private fun PrihlaseniGetBool304(u: MutableState<Boolean>): Boolean = u.value
internal fun PrihlaseniSetBool305(u: MutableState<Boolean>, v: Boolean) { u.value = v }

// Označí přihlašování jako probíhající a spustí ho v korutině.
private fun PrihlaseniSpustit(
    scope: CoroutineScope,
    probiha: MutableState<Boolean>,
    klikNaPokracovat: suspend (String, String) -> String?,
    jmeno: MutableState<String>,
    heslo: MutableState<String>,
    chyba: MutableState<String>,
) {
    // The flag is set synchronously before launch, so observers see the busy state at once, even
    // before the coroutine first runs.
    PrihlaseniSetBool305(probiha, true)
    scope.launch {
        try {
            // Name and password are read when the coroutine executes, not when it is launched. A
            // null result writes an empty string, which clears an earlier error. If the callback
            // throws, the error state is left unchanged.
            PrihlaseniSet302(chyba, klikNaPokracovat(PrihlaseniGet294(jmeno), PrihlaseniGet298(heslo)) ?: "")
        } finally {
            // In finally, the busy flag is reset after a normal return, an exception or a
            // cancellation of the scope.
            PrihlaseniSetBool305(probiha, false)
        }
    }
}

internal fun ObrazovkaPripravySet20(u: MutableState<String>, v: String) { u.value = v }
internal fun ObrazovkaPripravySet25(u: MutableState<String>, v: String) { u.value = v }
internal fun ObrazovkaPripravySet30(u: MutableState<String>, v: String) { u.value = v }
internal fun ObrazovkaPripravySet35(u: MutableState<String>, v: String) { u.value = v }
internal fun ObrazovkaPripravySet39(u: MutableState<Barva>, v: Barva) { u.value = v }
internal fun ObrazovkaPripravySet43(u: MutableState<Barva>, v: Barva) { u.value = v }
private fun ObrazovkaPripravySet47(u: MutableState<TymId?>, v: TymId?) { u.value = v }
internal fun ObrazovkaPripravySet67(u: MutableState<Shoda>, v: Shoda) { u.value = v }
internal fun ObrazovkaPripravySet75(
    u: MutableState<ProhazovaniStran>,
    v: ProhazovaniStran,
) {
    u.value = v
}
internal fun ObrazovkaPripravySet83(u: MutableState<Format>, v: Format) { u.value = v }
/**
 * The setter takes null, so the stored value can be cleared as well as set.
 */
internal fun ObrazovkaPripravySet120(u: MutableState<Long?>, v: Long?) { u.value = v }
internal fun ObrazovkaPripravySet124(u: MutableState<String>, v: String) { u.value = v }
internal fun ObrazovkaPripravySet128(u: MutableState<String>, v: String) { u.value = v }
internal fun ObrazovkaPripravySet144(u: MutableState<String>, v: String) { u.value = v }
internal fun ObrazovkaPripravySet152(u: MutableState<String>, v: String) { u.value = v }

// --- Účet PadelScore -------------------------------------------------------

internal fun UcetPadelScoreSet174(u: MutableState<String>, v: String) { u.value = v }

private fun MujProfilSet205(u: MutableState<String>, v: String) { u.value = v }

private fun MujProfilSet209(u: MutableState<String>, v: String) { u.value = v }

private fun PrihlaseniSet295(u: MutableState<String>, v: String) { u.value = v }
internal fun PrihlaseniSet299(u: MutableState<String>, v: String) { u.value = v }
internal fun PrihlaseniSet302(u: MutableState<String>, v: String) { u.value = v }
