/*
 * Stand-in for androidx.core.view.WindowCompat (androidx.core is not served on Maven Central).
 */
package androidx.core.view

import android.view.View
import android.view.Window

object WindowCompat {
    fun getInsetsController(window: Window, view: View): WindowInsetsControllerCompat =
        WindowInsetsControllerCompat(window)
}
