package cz.torbetec.score.app

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Vnitřní paddingy směrem ke středu obrazovky. */
internal data class PaddingKeStredu(
    val start: Dp = 0.dp,
    val end: Dp = 0.dp,
    val top: Dp = 0.dp,
    val bottom: Dp = 0.dp,
)
