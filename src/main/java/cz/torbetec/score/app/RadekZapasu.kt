package cz.torbetec.score.app

/** Jeden uložený záznam v historii. */
data class RadekZapasu(
    val webId: String,
    val kdy: Long,
    val hraciA: String,
    val hraciB: String,
    val skore: String,
    val bezJmen: Boolean,
    val nedohrano: Boolean = false,
    val jenLokalne: Boolean = true,
)
