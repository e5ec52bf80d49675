/*
 * Stand-in for androidx.compose.ui.graphics.asImageBitmap (the Android-only bridge from an
 * android.graphics.Bitmap to a Compose ImageBitmap, not in the desktop Compose artifacts). The
 * bitmap's pixels are copied into a Skia bitmap, which the desktop Compose draws.
 */
package androidx.compose.ui.graphics

import android.graphics.Bitmap
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.ImageInfo

/** Kopie pixelů bitmapy jako ImageBitmap pro Compose. */
fun Bitmap.asImageBitmap(): ImageBitmap {
    val pixely = IntArray(width * height)
    getPixels(pixely, 0, width, 0, 0, width, height)
    // Pixel 0xAARRGGBB uložený v pořadí little endian dá bajty B, G, R, A: formát BGRA_8888.
    val bajty = ByteBuffer.allocate(pixely.size * 4).order(ByteOrder.LITTLE_ENDIAN)
    bajty.asIntBuffer().put(pixely)
    val skia = org.jetbrains.skia.Bitmap()
    skia.allocPixels(ImageInfo(width, height, ColorType.BGRA_8888, ColorAlphaType.UNPREMUL))
    skia.installPixels(bajty.array())
    return skia.asComposeImageBitmap()
}
