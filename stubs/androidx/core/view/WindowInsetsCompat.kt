/*
 * Stand-in for androidx.core.view.WindowInsetsCompat (androidx.core is not served on Maven
 * Central): the inset types are the platform's WindowInsets.Type.
 */
package androidx.core.view

import android.view.WindowInsets

class WindowInsetsCompat private constructor() {
    object Type {
        fun systemBars(): Int = WindowInsets.Type.systemBars()
    }
}
