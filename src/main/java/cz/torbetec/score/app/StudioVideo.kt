/*
 * Exports a source video as an MP4 with a bitmap burned in over every frame, using Media3
 * Transformer, and can also read a scaled first frame for preview. vyrob resizes and crops to the
 * chosen format, applies the overlay, and tone-maps HDR sources to SDR. It then starts the
 * Transformer on the main thread and suspends until a listener resumes it with a success flag,
 * while a sibling coroutine polls progress. Every call deletes and rewrites the same cache file,
 * so a File returned earlier is overwritten by the next export.
 */
package cz.torbetec.score.app

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.effect.BitmapOverlay
import androidx.media3.effect.GlEffect
import androidx.media3.effect.OverlayEffect
import androidx.media3.effect.Presentation
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import com.google.common.collect.ImmutableList
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Převod videa s nalepeným překryvem přes Media3 Transformer.
 */
object StudioVideo {

    /** První snímek videa, nebo null, když se ho nepodaří přečíst. */
    suspend fun prvniSnimek(kontext: Context, video: Uri): Bitmap? = withContext(Dispatchers.IO) {
        // Any failure, such as an unreadable URI or an unsupported container, becomes null instead
        // of an exception.
        runCatching {
            MediaMetadataRetriever().use { mmr ->
                mmr.setDataSource(kontext, video)
                // Takes the sync frame nearest time 0 rather than decoding to an exact timestamp,
                // scaled to fit within 1080×1920.
                mmr.getScaledFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, 1080, 1920)
                    ?.copy(Bitmap.Config.ARGB_8888, false)
            }
        }.getOrNull()
    }

    /**
     * Vyrobí MP4 s nalepeným `prekryv` přes celý snímek.
     * `postup` chodí průběžně 0..100, volá se z hlavního vlákna.
     */
    suspend fun vyrob(
        kontext: Context,
        video: Uri,
        prekryv: Bitmap,
        format: StudioKresleni.Format,
        postup: (Int) -> Unit,
    ): File? = withContext(Dispatchers.Main) {
        val slozka = File(kontext.cacheDir, "studio").apply { mkdirs() }
        // Removing a leftover file keeps the length check at the end from mistaking an old export
        // for a new one.
        val vystup = slozka.resolve("skoretap.mp4").apply { delete() }

        val efekty = Effects(
            /* audioProcessors = */ emptyList(),
            /* videoEffects = */ listOf<GlEffect>(
                // Výstupní rozměr = rozlišení formátu (ne rozlišení zdroje).
                Presentation.createForWidthAndHeight(
                    format.sirka,
                    format.vyska,
                    Presentation.LAYOUT_SCALE_TO_FIT_WITH_CROP
                ),
                // Překryv přes celý snímek.
                OverlayEffect(ImmutableList.of(BitmapOverlay.createStaticBitmapOverlay(prekryv))),
            ),
        )

        val polozka = EditedMediaItem.Builder(MediaItem.fromUri(video))
            .setEffects(efekty)
            .build()
        val kompozice = Composition.Builder(EditedMediaItemSequence(polozka))
            // HDR zdroj se převede do SDR přes OpenGL.
            .setHdrMode(Composition.HDR_MODE_TONE_MAP_HDR_TO_SDR_USING_OPEN_GL)
            .build()

        // coroutineScope waits for all its children, so the polling loop must be cancelled before
        // the scope can return.
        coroutineScope {
            // Průběh — polling ~2,5×/s, nezastavuje výpočet.
            var transformer: Transformer? = null
            // Runs on the main dispatcher like the export setup, so reading transformer here does
            // not race with the assignment below.
            val postupPoll = launch {
                val holder = ProgressHolder()
                delay(400)
                while (true) {
                    val t = transformer
                    // transformer stays null until the export block assigns it, and progress is
                    // reported only once the Transformer says it is available.
                    if (t != null && t.getProgress(holder) == Transformer.PROGRESS_STATE_AVAILABLE) {
                        postup(holder.progress)
                    }
                    delay(400)
                }
            }

            // Resumes with true from onCompleted and false from onError, so the coroutine returns
            // a success flag and not an exception.
            val vysledek = suspendCancellableCoroutine<Boolean> { cont ->
                val t = Transformer.Builder(kontext)
                    .setVideoMimeType(MimeTypes.VIDEO_H264)
                    .setAudioMimeType(MimeTypes.AUDIO_AAC)
                    .addListener(object : Transformer.Listener {
                        override fun onCompleted(
                            composition: Composition,
                            exportResult: ExportResult,
                        ) {
                            // The isActive check avoids resuming a continuation that was already
                            // resumed or cancelled.
                            if (cont.isActive) cont.resume(true)
                        }

                        override fun onError(
                            composition: Composition,
                            exportResult: ExportResult,
                            exportException: ExportException,
                        ) {
                            Log.w("Studio", "video se nepovedlo: ${exportException.errorCodeName}")
                            if (cont.isActive) cont.resume(false)
                        }
                    })
                    .build()
                transformer = t
                // If the caller cancels, the export is stopped by posting cancel to the main
                // looper.
                cont.invokeOnCancellation {
                    // Transformer jen z hlavního vlákna.
                    Handler(Looper.getMainLooper()).post { t.cancel() }
                }
                t.start(kompozice, vystup.absolutePath)
            }
            // The loop never ends on its own, so without this the enclosing scope would not
            // finish.
            postupPoll.cancel()
            // The last poll may have reported less than 100, so success is reported as complete
            // explicitly.
            if (vysledek) postup(100)
            // Returns null when the export failed or produced an empty file.
            if (vysledek && vystup.length() > 0) vystup else null
        }
    }
}
