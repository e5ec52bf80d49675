/*
 * Stand-in for androidx.activity's enableEdgeToEdge() (androidx.activity is not served on Maven
 * Central): the window draws behind transparent system bars.
 */
package androidx.activity

import android.graphics.Color

fun ComponentActivity.enableEdgeToEdge() {
    window.setDecorFitsSystemWindows(false)
    window.statusBarColor = Color.TRANSPARENT
    window.navigationBarColor = Color.TRANSPARENT
}
