/*
 * Stand-in for androidx.core.view.WindowInsetsControllerCompat (androidx.core is not served on
 * Maven Central): acts on the real Window's WindowInsetsController.
 */
package androidx.core.view

import android.view.Window
import android.view.WindowInsetsController

class WindowInsetsControllerCompat internal constructor(private val window: Window) {

    private val ovladac: WindowInsetsController
        get() = window.insetsController!!

    var systemBarsBehavior: Int
        get() = ovladac.systemBarsBehavior
        set(value) {
            ovladac.systemBarsBehavior = value
        }

    fun hide(types: Int) = ovladac.hide(types)

    companion object {
        const val BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE =
            WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}
