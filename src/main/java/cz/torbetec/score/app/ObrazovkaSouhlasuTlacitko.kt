/*
 * Shows the label of the download-my-data button, switching its text while the flag shared with
 * `ObrazovkaSouhlasuMojeData` is set.
 */
package cz.torbetec.score.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cz.torbetec.score.R

/**
 * Popisek tlačítka pro stažení mých dat; během přípravy ([pripravuji]) ukazuje jiný text.
 */
@Composable
internal fun RowScope.ObrazovkaSouhlasuTlacitkoObsah(pripravuji: Boolean) {
    // The caller reads its `pripravuji` state and passes the value in, so the label changes back
    // on its own once the export resets the flag to false.
    Text(
        stringResource(
            if (pripravuji) R.string.moje_data_pripravuji else R.string.moje_data_stahnout
        ),
        color = pcBila,
    )
}
