/*
 * Uses a picked video's first frame as the studio background, so the preview shows a frame before
 * any overlay is rendered.
 */
package cz.torbetec.score.app

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import cz.torbetec.score.R

/** Načte první snímek vybraného videa jako podklad a zapamatuje si video;
 *  když snímek nejde získat, ohlásí to. */
internal suspend fun nactiVideoVyberu(
    kontext: Context,
    uri: Uri,
    fotka: MutableState<Bitmap?>,
    video: MutableState<Uri?>,
) {
    val snimek = StudioVideo.prvniSnimek(kontext, uri)
    if (snimek != null) {
        fotka.value = snimek
        // Keeping the URI is what makes a later save render and store a video instead of a still.
        video.value = uri
    } else {
        // On failure both states stay unchanged.
        Toast.makeText(kontext, R.string.studio_video_nejde, Toast.LENGTH_SHORT).show()
    }
}
