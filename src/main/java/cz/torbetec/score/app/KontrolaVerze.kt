/*
 * Checks whether a newer build is published for installs from outside the store: zjisti checks the
 * installer, reuses or refreshes a cached JSON reply kept in private preferences, and passes it to
 * novejsi, which compares its numeric kod with the installed one.
 */
package cz.torbetec.score.app

import android.content.Context
import android.os.Build
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Kontrola, zda je na webu novější verze aplikace.
 *
 * Kontroluje se jen u verze nainstalované mimo Play Store. Stažený soubor
 * verze.json se ukládá a znovu se stahuje nejdřív po 12 hodinách. Selhání
 * sítě se nehlásí.
 */
object KontrolaVerze {

	private const val ADRESA = "https://aplikace.example/stahnout/verze.json"
	const val STRANKA = "https://aplikace.example/stahnout.html"
	private const val SOUBOR = "nova_verze"
	/**
	 * 12 × 60 × 60 × 1000 = 43,200,000 ms between downloads.
	 */
	private const val INTERVAL_MS = 12L * 60 * 60 * 1000  // 12 hodin

	/** Je nainstalovaná verze stažená mimo Play Store? */
	fun mimoObchod(kontext: Context): Boolean = runCatching {
		val pm = kontext.packageManager
		val instalátor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			pm.getInstallSourceInfo(kontext.packageName).installingPackageName
		} else {
			@Suppress("DEPRECATION")
			pm.getInstallerPackageName(kontext.packageName)
		}
		// If reading the installer throws, the result is null, which also counts as outside the
		// store.
		instalátor
	}.getOrNull() != "com.android.vending"

	/** Najde v JSON odpovědi novější název verze, jinak null. Čisté, bez sítě. */
	fun novejsi(json: String, mujKod: Int): String? {
		// Only the first match of each pattern is used; e.g. {"kod":150,"verze":"1.5.0"} with
		// mujKod 146 gives "1.5.0", while kod 146 or a missing field gives null.
		val kód = Regex("\"kod\"\\s*:\\s*(\\d+)").find(json)
			?.groupValues?.get(1)?.toIntOrNull() ?: return null
		val název = Regex("\"verze\"\\s*:\\s*\"([0-9][0-9.]{0,20})\"").find(json)
			?.groupValues?.get(1) ?: return null
		return if (kód > mujKod) název else null
	}

	/**
	 * Zeptá se serveru a případně vrátí nový název verze.
	 */
	suspend fun zjisti(kontext: Context): String? = withContext(Dispatchers.IO) {
		if (!mimoObchod(kontext)) return@withContext null
		val uložiště = kontext.getSharedPreferences(SOUBOR, Context.MODE_PRIVATE)
		val teď = System.currentTimeMillis()
		// A reply younger than the interval is reused without a request; kdy defaults to 0, so the
		// first call downloads.
		val jsonOdpověď = if (teď - uložiště.getLong("kdy", 0L) < INTERVAL_MS) {
			uložiště.getString("json", null)
		} else {
			runCatching {
				val spojení = URL(AdresyServeru.verze(kontext, ADRESA)).openConnection() as HttpURLConnection
				spojení.connectTimeout = 5000
				spojení.readTimeout = 5000
				spojení.useCaches = false
				try {
					// A non-200 status, a thrown error or a timeout yields null, which is not
					// cached, so the next call tries again; the body is cut to 1000 characters.
					if (spojení.responseCode != 200) null
					else spojení.inputStream.bufferedReader().use { it.readText().take(1000) }
				} finally { spojení.disconnect() }
			}.getOrNull()?.also {
				uložiště.edit().putLong("kdy", teď).putString("json", it).apply()
			}
		}
		// 146 je kód nainstalované verze
		jsonOdpověď?.let { novejsi(it, 146) }
	}
}
