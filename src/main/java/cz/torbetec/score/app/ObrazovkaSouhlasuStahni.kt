/*
 * Runs the suspend data export and resets the button's preparing flag once it returns. A null
 * result shows a short error toast. Otherwise, a long toast warns when the export ran without the
 * server, and the file is then handed to sharing.
 */
package cz.torbetec.score.app

import android.content.Context
import android.widget.Toast
import cz.torbetec.score.R

/**
 * Připraví moje data přes [mojeData], uvolní stav tlačítka, při neúspěchu nebo exportu
 * bez serveru ukáže toast a hotový soubor pošle ke sdílení.
 */
internal suspend fun ObrazovkaSouhlasuMojeData(
    mojeData: suspend () -> ZapasViewModel.MojeData?,
    kontext: Context,
    pripravuji: (Boolean) -> Unit,
) {
    val data = mojeData()
    // The flag is reset before the result is checked, so the button is released on both failure
    // and success.
    pripravuji(false)
    if (data == null) {
        Toast.makeText(kontext, R.string.moje_data_nejde, Toast.LENGTH_SHORT).show()
    } else {
        if (data.bezServeru) {
            Toast.makeText(kontext, R.string.moje_data_bez_serveru, Toast.LENGTH_LONG).show()
        }
        sdilejData(kontext, data.soubor)
    }
}
