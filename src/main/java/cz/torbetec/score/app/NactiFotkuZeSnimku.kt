/*
 * Camera counterpart of the picked-photo loader, sharing the same photo and video state.
 */
package cz.torbetec.score.app

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState

/** Načte jako podklad snímek z fotoaparátu uložený na snimekUri a zruší vybrané video. */
internal suspend fun nactiFotkuZeSnimku(
    kontext: Context,
    snimekUri: Lazy<Uri>,
    fotka: MutableState<Bitmap?>,
    video: MutableState<Uri?>,
) {
    // Reading snimekUri.value resolves the lazy URI here; a failed decode leaves both states
    // untouched.
    val bitmap = nactiFotku(kontext, snimekUri.value)
    if (bitmap != null) {
        fotka.value = bitmap
        video.value = null
    }
}
