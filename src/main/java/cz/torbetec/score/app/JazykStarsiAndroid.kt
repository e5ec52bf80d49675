/*
 * Stores a chosen language code in private SharedPreferences and, below SDK 33, applies it to a
 * Context through a configuration with that locale; uloz must run before zabal for a choice to
 * take effect.
 */
package cz.torbetec.score.app

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import java.util.Locale

/**
 * Přepnutí jazyka pro Android 12 a starší (SDK pod 33), podle volby
 * uložené v SharedPreferences.
 */
object JazykStarsiAndroid {
	private const val SOUBOR = "jazyk"
	private const val KLIC = "kod"

	fun uloz(kontext: Context, kod: String) {
		kontext
			.getSharedPreferences(SOUBOR, Context.MODE_PRIVATE)
			.edit()
			.putString(KLIC, kod)
			.apply()
	}

	/**
	 * Vrátí kontext s jazykem uloženým volbou uživatele. Pokud uživatel nic
	 * nevybral nebo jde o Android 13 a novější, vrátí původní kontext beze změny.
	 */
	fun zabal(kontext: Context): Context {
		// From SDK 33 on, the stored code is ignored and the context is returned unchanged.
		if (Build.VERSION.SDK_INT >= 33) return kontext
		val prefs = kontext.getSharedPreferences(SOUBOR, Context.MODE_PRIVATE)
		val kod = prefs.getString(KLIC, null) ?: return kontext
		val locale = Locale.forLanguageTag(kod)
		// The default locale changes for the whole process, so formatting outside this context
		// also follows the choice.
		Locale.setDefault(locale)
		val config = Configuration(kontext.resources.configuration)
		config.setLocale(locale)
		@Suppress("DEPRECATION")
		kontext.applicationContext?.resources?.let { resources: Resources -> resources.updateConfiguration(config, resources.displayMetrics) }
		return kontext.createConfigurationContext(config)
	}
}
