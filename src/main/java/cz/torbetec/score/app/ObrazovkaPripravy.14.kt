/*
 * Switches the app's language to a given language tag, picking the mechanism by Android version.
 */
package cz.torbetec.score.app

import android.app.Activity
import android.app.LocaleManager
import android.content.Context
import android.os.Build
import android.os.LocaleList

// Sets the application language: the system locale API on Android 13+, otherwise the
// language is stored and the activity, if any, is recreated.
fun nastavJazykAplikace(kontext: Context, kod: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // runCatching swallows any failure while setting the locale, and a missing LocaleManager
        // skips the assignment, so this branch does not throw.
        runCatching { kontext.getSystemService(LocaleManager::class.java)?.applicationLocales =
            LocaleList.forLanguageTags(kod) }
    } else {
        // With a non-Activity context the code is only stored and nothing is recreated.
        JazykStarsiAndroid.uloz(kontext, kod)
        (kontext as? Activity)?.recreate()
    }
}
