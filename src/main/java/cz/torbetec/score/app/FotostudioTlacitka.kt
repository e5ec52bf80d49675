/*
 * Builds the photo studio's source chips in a flow row: pick an image from the gallery, take a
 * picture, pick a video, or drop the photo. The launchers and shared states come from the caller.
 * The chips only start those launchers or reset state, and the results are handled where the
 * launchers were registered.
 */
package cz.torbetec.score.app

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import cz.torbetec.score.R

// Tlačítka fotostudia: galerie, focení, video a bez fotky.
internal class FotostudioTlacitka(
    private val vyberFotky: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val vyfot: ManagedActivityResultLauncher<Uri, Boolean>, private val snimekUri: Lazy<Uri>,
    private val vyberVidea: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val video: MutableState<Uri?>, private val fotka: MutableState<Bitmap?>,
    private val pozadi: MutableState<Int?>,
) {
    @Composable
    fun FlowRowScope.Content() {
        // Remembering the lambda keyed on the launcher keeps the same click handler across
        // recompositions until the launcher changes.
        val pick = remember(vyberFotky) { { vyberFotky.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) } }
        Cip(stringResource(R.string.studio_z_galerie), false, onClick = pick)
        // The Lazy URI is resolved only on the first tap and then reused for every later capture.
        Cip(stringResource(R.string.studio_vyfotit), false, onClick = remember(vyfot, snimekUri) { { fotitSnimek(vyfot, snimekUri) } })
        Cip(stringResource(R.string.studio_video), vybrano = video.value != null,
            onClick = remember(vyberVidea) { { vyberVidea.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly)) } })
        // Shown as selected only when neither a photo nor a background is set. Tapping clears
        // photo, video and background together.
        Cip(stringResource(R.string.studio_bez_fotky), vybrano = fotka.value == null && pozadi.value == null,
            onClick = remember { { fotka.value = null; video.value = null; pozadi.value = null } })
    }

    // Spustí fotoaparát, který snímek uloží do snimekUri.
    private fun fotitSnimek(
        vyfot: ManagedActivityResultLauncher<Uri, Boolean>,
        snimekUri: Lazy<Uri>,
    ) = vyfot.launch(snimekUri.value)
}
