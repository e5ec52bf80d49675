/*
 * Appends timestamped heart-rate readings as semicolon-separated rows to a daily CSV file, using
 * internal storage when external storage is unavailable. The file name is fixed from the date at
 * construction, so one instance keeps writing the same file past midnight.
 */
package cz.torbetec.score.most

import android.content.Context
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ZaznamTepu(context: Context) {

    private val slozka: File = (context.getExternalFilesDir("mereni")
        ?: File(context.filesDir, "mereni")).also { it.mkdirs() }

    private val soubor: File = File(slozka, "tep-${den()}.csv")

    fun zapis(tep: Int?, dostupnost: String, poznamka: String = "") {
        runCatching {
            if (!soubor.exists()) soubor.writeText(HLAVICKA)
            soubor.appendText(listOf(cas(), tep?.toString() ?: "", dostupnost, poznamka).joinToString(";") + "\n")
        }.onFailure { Log.w(TAG, "řádek se nezapsal", it) }
    }

    val cesta: String get() = soubor.absolutePath

    /**
     * One is subtracted for the header row. A missing file or a read error gives 0.
     */
    val radku: Int get() = runCatching { if (soubor.exists()) soubor.readLines().size - 1 else 0 }.getOrDefault(0)

    private companion object {
        const val TAG = "ZaznamTepu"
        const val HLAVICKA = "cas;tep;dostupnost;poznamka\n"

        fun den() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        fun cas() = SimpleDateFormat("HH:mm:ss", Locale.US).format(Date())
    }
}
