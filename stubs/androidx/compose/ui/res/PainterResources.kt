/*
 * Stand-in for the Android-only androidx.compose.ui.res.painterResource(id) (missing from the
 * served Compose desktop ui): the drawable resource is drawn into an android.graphics.Bitmap at
 * its intrinsic size, its pixels are copied into a Skia image, and a BitmapPainter paints it.
 */
package androidx.compose.ui.res

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toComposeImageBitmap
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageInfo

@Composable
fun painterResource(id: Int): Painter {
    val zdroje = zdroje()
    return remember(id, zdroje) {
        val kresba = zdroje.getDrawable(id, null)
        val sirka = kresba.intrinsicWidth.coerceAtLeast(1)
        val vyska = kresba.intrinsicHeight.coerceAtLeast(1)
        val bitmapa = Bitmap.createBitmap(sirka, vyska, Bitmap.Config.ARGB_8888)
        kresba.setBounds(0, 0, sirka, vyska)
        kresba.draw(Canvas(bitmapa))
        BitmapPainter(obrazek(bitmapa))
    }
}

// Pixely ARGB (nenásobené alfou) jako bajty BGRA v pořadí little-endian pro Skiu.
private fun obrazek(bitmapa: Bitmap): ImageBitmap {
    val w = bitmapa.width
    val h = bitmapa.height
    val pixely = IntArray(w * h)
    bitmapa.getPixels(pixely, 0, w, 0, 0, w, h)
    val bajty = ByteBuffer.allocate(w * h * 4).order(ByteOrder.LITTLE_ENDIAN)
    bajty.asIntBuffer().put(pixely)
    val info = ImageInfo(w, h, ColorType.BGRA_8888, ColorAlphaType.UNPREMUL)
    return Image.makeRaster(info, bajty.array(), w * 4).toComposeImageBitmap()
}
