package cz.torbetec.score.app

/**
 * Jeden uložený zápas; [vTelefonu] a [naServeru] říkají, kde je záznam uložen.
 */
data class UlozenyRadek(
    val id: String,
    val kdy: Long,
    val hraciA: String,
    val hraciB: String,
    val skore: String,
    val vTelefonu: Boolean,
    val naServeru: Boolean,
)
