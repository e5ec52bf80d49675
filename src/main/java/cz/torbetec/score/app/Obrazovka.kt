/*
 * Models each app screen as a case of a sealed interface, so a when over it can be exhaustive
 * without an else branch. Screens without data are data objects. The others are data classes whose
 * lists, flags and nullable fields hold what is shown, and whose defaults leave only the list to
 * pass (nothing for ZTurnaje).
 */
package cz.torbetec.score.app

import cz.torbetec.score.core.Prehled
import cz.torbetec.score.data.UlozisteZapasu
import cz.torbetec.score.sync.KlientUctu

/**
 * Obrazovky aplikace.
 */
sealed interface Obrazovka {
    /**
     * A data object has one instance and a toString of its own name, so equality needs no fields.
     */
    data object Souhlasy : Obrazovka

    data object CasteOtazky : Obrazovka

    /** Priprava zapasu. */
    data object Priprava : Obrazovka

    data object Zapas : Obrazovka

    /**
     * Zapasy hrace.
     *
     * zeServeru: seznam dosel ze serveru, ne ze zarizeni. [ulozene] jsou zapasy, ktere cekaji
     * v ulozisti jako rozehrane.
     */
    data class MojeZapasy(
        val zapasy: List<RadekZapasu>,
        val zeServeru: Boolean = false,
        val bezSite: Boolean = false,
        val neprihlaseny: Boolean = false,
        val ulozene: List<UlozenyRadek> = emptyList(),
        val prehled: Prehled.Souhrn? = null,
    ) : Obrazovka

    /**
     * Zapasy z turnaje.
     *
     * nacitam: nacitani prave bezi.
     */
    data class ZTurnaje(
        val zapasy: List<KlientUctu.TurnajovyZapas> = emptyList(),
        val nacitam: Boolean = true,
        val bezSite: Boolean = false,
        val neprihlaseny: Boolean = false,
        val ceka: KlientUctu.TurnajovyZapas? = null,
        /** Nepodarilo se nacist. */
        val chyba: String? = null,
    ) : Obrazovka

    /** Rozehrane zapasy ulozene na zarizeni. */
    data class Rozehrane(val zapasy: List<UlozisteZapasu.Zaznam>) : Obrazovka

    data object Ucet : Obrazovka

    /**
     * Carries no data, unlike the nacitam flag that ZTurnaje keeps for its own loading.
     */
    data object Nacitam : Obrazovka
}
