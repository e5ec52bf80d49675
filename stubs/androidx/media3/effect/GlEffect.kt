/*
 * Stand-in for androidx.media3.effect (GlEffect, Presentation, BitmapOverlay, OverlayEffect;
 * media3 is not served on Maven Central): the effects only carry their settings, which the
 * Transformer stand-in does not apply.
 */
package androidx.media3.effect

import android.graphics.Bitmap

interface GlEffect

class Presentation private constructor(val width: Int, val height: Int, val layout: Int) : GlEffect {
    companion object {
        const val LAYOUT_SCALE_TO_FIT_WITH_CROP = 1

        @JvmStatic
        fun createForWidthAndHeight(width: Int, height: Int, layout: Int): Presentation =
            Presentation(width, height, layout)
    }
}

class BitmapOverlay private constructor(val bitmap: Bitmap) {
    companion object {
        @JvmStatic
        fun createStaticBitmapOverlay(overlayBitmap: Bitmap): BitmapOverlay = BitmapOverlay(overlayBitmap)
    }
}

class OverlayEffect(val textureOverlays: List<BitmapOverlay>) : GlEffect
