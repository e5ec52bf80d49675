/*
 * Has the shape of a suspend function of CoroutineScope and ignores the scope, acting only on the
 * app's files directory.
 */
package cz.torbetec.score.app

import android.app.Application

import kotlinx.coroutines.CoroutineScope

// Smazání lokálních složek model-* v adresáři souborů aplikace.
internal class ZapasViewModelSmazModelSoubory(private val app: Application) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // listFiles returns null if the directory can't be listed, and the safe call then skips
        // deletion.
        app.filesDir.listFiles { f -> f.isDirectory && f.name.startsWith("model-") }
            ?.forEach { it.deleteRecursively() }
    }
}
