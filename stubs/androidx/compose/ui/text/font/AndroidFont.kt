/*
 * Stand-in for the Android-only androidx.compose.ui.text.font.Font(resId, ...) (the served Compose
 * desktop ui-text declares Font(resId, ...) too, but its desktop font loader cannot load it): a
 * font from res/font, read through the application's resources (openRawResource) into the desktop
 * androidx.compose.ui.text.platform.Font(identity, bytes). The app builds its FontFamily values at
 * class load, where no context is at hand, so the bytes are read lazily when Compose first
 * resolves the font, from the process's Application (ActivityThread.currentApplication(), which
 * Robolectric and Android both set): no holder needed.
 * Each overload here uses fewer default arguments at the app's calls than the served ones, so
 * Kotlin picks these.
 */
package androidx.compose.ui.text.font

import android.app.ActivityThread

fun Font(resId: Int, weight: FontWeight): Font =
    pismo(resId, weight, FontStyle.Normal, FontVariation.Settings(weight, FontStyle.Normal))

fun Font(
    resId: Int,
    weight: FontWeight,
    style: FontStyle = FontStyle.Normal,
    variationSettings: FontVariation.Settings = FontVariation.Settings(weight, style),
): Font = pismo(resId, weight, style, variationSettings)

private fun pismo(resId: Int, weight: FontWeight, style: FontStyle, nastaveni: FontVariation.Settings): Font =
    androidx.compose.ui.text.platform.Font(
        // Compose ukládá písma podle identity, váhy a stylu: osy do identity patří, jinak by šířky splývaly.
        "font/$resId" + nastaveni.settings.joinToString("") { ";${it.axisName}=${it.toVariationValue(null)}" },
        { ActivityThread.currentApplication().resources.openRawResource(resId).use { it.readBytes() } },
        weight, style, nastaveni,
    )
