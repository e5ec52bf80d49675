/*
 * Saves the studio result to the gallery: the composed still when no video is chosen, otherwise
 * the video rendered with the current overlay settings, showing a short saved or not-saved toast
 * for either outcome.
 */
package cz.torbetec.score.app

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import cz.torbetec.score.R
import cz.torbetec.score.core.Studio
import java.io.File

internal suspend fun ulozitVyfotoVideo(
    kontext: Context,
    texty: StudioKresleni.Texty,
    pozadi: Bitmap,
    video: MutableState<Uri?>,
    format: MutableState<StudioKresleni.Format>,
    vyber: MutableState<List<Studio.Polozka>>,
    jmena: MutableState<Boolean>,
    logo: MutableState<StudioKresleni.Roh>,
    hotovo: MutableState<Pair<Any, File>?>,
    pripravuje: MutableState<Int?>,
    data: Studio.Data?,
) {
    // With no chosen video the composed bitmap is the whole result, so it is stored directly and
    // the function returns before any video work.
    if (video.value == null) {
        val ok = ulozDoGalerie(kontext, pozadi)
        Toast.makeText(
            kontext,
            if (ok) R.string.studio_ulozeno else R.string.studio_neulozeno,
            Toast.LENGTH_SHORT,
        ).show()
        return
    }
    // Nejdřív vyrobí video s překryvem, pak ho uloží do galerie.
    val soubor = videoSPrekryvem(
        kontext, video, format, vyber, jmena, logo, hotovo, pripravuje, data, texty,
    ) ?: return
    // Reached only when rendering produced a file; a null result has already returned without any
    // toast.
    val ok = ulozVideoDoGalerie(kontext, soubor)
    Toast.makeText(
        kontext,
        if (ok) R.string.studio_ulozeno else R.string.studio_neulozeno,
        Toast.LENGTH_SHORT,
    ).show()
}
