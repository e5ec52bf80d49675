/*
 * Stand-in for the Android-only composition locals of Compose ui (LocalContext,
 * LocalConfiguration), which the served Compose desktop ui lacks. androidx.activity.compose
 * .setContent provides them (the activity and its configuration).
 */
package androidx.compose.ui.platform

import android.content.Context
import android.content.res.Configuration
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("LocalContext nemá hodnotu") }

val LocalConfiguration = staticCompositionLocalOf<Configuration> { error("LocalConfiguration nemá hodnotu") }
