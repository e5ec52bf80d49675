/*
 * Shares the rendered still image. When a video is chosen, it first builds the video with the
 * overlay and shares that instead.
 */
package cz.torbetec.score.app

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import cz.torbetec.score.core.Studio
import java.io.File

// Sdílí fotku, nebo video s překryvem, když je video vybrané.
internal suspend fun sdileniFotky(
    texty: StudioKresleni.Texty, kontext: Context, bitmap: Bitmap, video: MutableState<Uri?>,
    format: MutableState<StudioKresleni.Format>, vyber: MutableState<List<Studio.Polozka>>,
    jmena: MutableState<Boolean>, logo: MutableState<StudioKresleni.Roh>, hotove: MutableState<Pair<Any, File>?>,
    pripravuji: MutableState<Int?>, data: Studio.Data,
) {
    // With no video selected, the bitmap is shared directly and none of the video states are
    // touched.
    if (video.value == null) {
        sdilej(kontext, bitmap)
        return
    }
    // If videoSPrekryvem returns null, nothing is shared.
    videoSPrekryvem(kontext, video, format, vyber, jmena, logo, hotove, pripravuji, data, texty)?.let { sdilejVideo(kontext, it) }
}
