package cz.torbetec.score.app

import androidx.compose.ui.graphics.Color

// Barvy jednoho týmu: základní, zvýrazněná a barva textu.
data class BarvaTymu(val zaklad: Color, val zvyraznena: Color, val text: Color)
