/*
 * Swaps the studio background for a picked photo, keeping the photo and video state consistent.
 */
package cz.torbetec.score.app

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState

/** Načte vybranou fotku jako podklad a zruší vybrané video; když se načíst nedá, nic nemění. */
internal suspend fun nactiFotkuVyberu(
    kontext: Context,
    uri: Uri,
    fotka: MutableState<Bitmap?>,
    video: MutableState<Uri?>,
) {
    val bitmap = nactiFotku(kontext, uri)
    if (bitmap != null) {
        fotka.value = bitmap
        // Clearing the video makes a later save take the still-image path.
        video.value = null
    }
}
