/*
 * The server call uses u.pristup and runs before zapomen, so if it throws, the stored account is
 * not forgotten.
 */
package cz.torbetec.score.app

import cz.torbetec.score.data.UlozisteServeru

/** Odhlásí účet na serveru (je-li nějaký) a zapomene uložený účet. */
internal suspend fun ZapasViewModel.odhlasServer(u: UlozisteServeru.Ucet?) {
    if (u != null) klientServeru?.odhlas(u.pristup)
    ulozisteServeru.zapomen()
}
