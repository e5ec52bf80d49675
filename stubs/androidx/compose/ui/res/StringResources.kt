/*
 * Stand-in for the Android-only androidx.compose.ui.res.stringResource (missing from the served
 * Compose desktop ui): the string from LocalContext's resources, read under LocalConfiguration so a
 * changed configuration (locale) recomposes it.
 */
package androidx.compose.ui.res

import android.content.res.Resources
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext

@Composable
@ReadOnlyComposable
fun stringResource(id: Int): String = zdroje().getString(id)

@Composable
@ReadOnlyComposable
fun stringResource(id: Int, vararg formatArgs: Any): String = zdroje().getString(id, *formatArgs)

@Composable
@ReadOnlyComposable
internal fun zdroje(): Resources {
    LocalConfiguration.current
    return LocalContext.current.resources
}
