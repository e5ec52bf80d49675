package cz.torbetec.score.app

import androidx.compose.ui.graphics.Color

// Kompletní barevné zadání celé obrazovky.
data class MotivAplikace(
    val id: String,
    val pozadi: Color,
    val noc: Color,
    val zvyrazneni: Color,
    val plocha: Color
)
