/*
 * Turns a match state into one pipe-separated line for the watch, where each field is found only
 * by its position: names, team colours as eight-digit hex ARGB, point text, serving team, games
 * and sets, then flags written as "1" or empty, and times counted from now. Inserting or
 * reordering a field shifts every field after it.
 */
package cz.torbetec.score.app

import androidx.compose.ui.graphics.toArgb

import cz.torbetec.score.core.Faze
import cz.torbetec.score.core.Format
import cz.torbetec.score.core.Harmonogram
import cz.torbetec.score.core.StavZapasu
import cz.torbetec.score.core.TextBodu
import cz.torbetec.score.core.TymId
import cz.torbetec.score.core.VolbaPodani

/**
 * Stav zápasu jako řádek textu pro hodinky, pole oddělená znakem '|'.
 */
internal fun proHodinky(stav: StavZapasu, okno: Harmonogram.Okno? = null, meritSmi: Boolean = false): String {
    // Read once, so both window offsets are measured from the same instant.
    val ted = System.currentTimeMillis()
    // For example, if the window ends 5000 ms after ted, the remaining-time field is "5000", and
    // once the window has ended it is "0". A start 2000 ms ahead gives "2000", and a start already
    // passed gives an empty field.
    return listOf(
        stav.tymy.a.hraci.joinToString(" / "),
        "%08X".format(barvaTymu(stav.tymy.a.barva).zaklad.toArgb()),
        TextBodu.pro(stav, TymId.A),
        stav.tymy.b.hraci.joinToString(" / "),
        "%08X".format(barvaTymu(stav.tymy.b.barva).zaklad.toArgb()),
        TextBodu.pro(stav, TymId.B),
        if (stav.podani.tym == TymId.A) "A" else "B",
        stav.gemy[TymId.A].toString(),
        stav.gemy[TymId.B].toString(),
        stav.ziskaneSety[TymId.A].toString(),
        stav.ziskaneSety[TymId.B].toString(),
        stav.zbyvaVymen?.toString().orEmpty(),
        if (stav.faze == Faze.KONEC) "1" else "",
        if (stav.cekaNaVolbuTieBreaku) "1" else "",
        // Na čí volbu podávajícího se čeká.
        when (val volba = stav.cekaNaPodavajiciho) {
            null -> ""
            // Any team may choose the server, which is sent as "K"; null sends an empty field.
            VolbaPodani.Kdokoli -> "K"
            is VolbaPodani.ZTymu -> if (volba.tym == TymId.A) "A" else "B"
        },
        // Jména hráčů oddělená znakem U+001F.
        stav.tymy.a.hraci.joinToString("\u001f"),
        stav.tymy.b.hraci.joinToString("\u001f"),
        // Za kolik ms okno zápasu končí (nejméně 0).
        okno?.let { (it.konec - ted).coerceAtLeast(0L).toString() }.orEmpty(),
        if (okno != null && !stav.poCase && stav.faze != Faze.KONEC) "1" else "",
        if (stav.rozhodujiciBod) "1" else "",
        if (stav.pravidla.format == Format.AMERICANO) "1" else "",
        // Za kolik ms okno zápasu začne; prázdné, pokud už začalo.
        okno?.let { (it.zacatek - ted).takeIf { d -> d > 0 }?.toString() }.orEmpty(),
        if (meritSmi) "1" else "",
    ).joinToString("|")
}
