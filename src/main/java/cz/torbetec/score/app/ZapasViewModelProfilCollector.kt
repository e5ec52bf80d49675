/*
 * On true, calls model.srovnejProfil; on false, clears the profile's kod and saves the profile.
 */
package cz.torbetec.score.app

import kotlinx.coroutines.flow.FlowCollector

internal class ZapasViewModelProfilCollector(private val model: ZapasViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // An already empty kod skips both the copy and the save.
        if (value) model.srovnejProfil() else if (model._profil.value.kod.isNotEmpty()) {
            model._profil.value = model._profil.value.copy(kod = "")
            model.ulozisteNastaveni.ulozProfil(model._profil.value)
        }
    }
}
