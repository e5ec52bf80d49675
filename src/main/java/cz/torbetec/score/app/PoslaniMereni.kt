/*
 * Collects the .csv files from the app's external "mereni" directory and hands them to another app
 * through the system chooser. soubory lists them, jeCoPoslat asks whether that list is non-empty,
 * and posli turns each file into a content URI and starts a multi-file send.
 */
package cz.torbetec.score.app

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.FileProvider
import cz.torbetec.score.R
import java.io.File

/**
 * Posílání naměřených CSV ven přes systémový výběr (FileProvider).
 *
 * Soubory leží v [Context.getExternalFilesDir]("mereni").
 */
object PoslaniMereni {
    /** CSV čekající na odeslání, nejnovější první. */
    fun soubory(context: Context): List<File> =
        context.getExternalFilesDir("mereni")
            ?.listFiles { f -> f.isFile && f.name.endsWith(".csv") }
            ?.sortedByDescending { it.lastModified() }
            .orEmpty()

    fun jeCoPoslat(context: Context): Boolean = soubory(context).isNotEmpty()

    /** Otevře systémový výběr se všemi CSV. @return `true`, pokud se výběr otevřel. */
    fun posli(context: Context): Boolean {
        val soubory = soubory(context)
        if (soubory.isEmpty()) return false
        return try {
            // getUriForFile throws if no FileProvider is declared with the authority packageName +
            // ".soubory", or if the file lies outside that provider's paths; the catch then
            // returns false.
            val uris = soubory.map { f ->
                FileProvider.getUriForFile(context, context.packageName + ".soubory", f)
            }
            val intent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                type = "text/csv"
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
                putExtra(Intent.EXTRA_SUBJECT, "Skoretap — měření")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context; a failed start
            // also ends in the catch and returns false.
            context.startActivity(
                Intent.createChooser(intent, context.getString(R.string.poslat_mereni))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
            true
        } catch (e: Exception) {
            Log.w("PoslaniMereni", "poslání selhalo", e)
            false
        }
    }
}
