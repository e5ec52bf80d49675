/*
 * Stand-in for androidx.media3.transformer (Transformer, Composition, EditedMediaItem,
 * EditedMediaItemSequence, Effects, ExportResult, ExportException, ProgressHolder; media3 is not
 * served on Maven Central). No encoding: start copies the bytes of the first item's input to the
 * output path and then calls the listener's onCompleted on the looper of the caller (onError with
 * an ExportException when the input cannot be read); getProgress then reports 100. The last
 * composition started stays in Transformer.posledni, so a run can see what the app exported.
 */
package androidx.media3.transformer

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.effect.GlEffect
import java.io.File
import java.io.IOException

class Effects(val audioProcessors: List<Any>, val videoEffects: List<GlEffect>)

class EditedMediaItem private constructor(val mediaItem: MediaItem, val effects: Effects?) {
    class Builder(private val mediaItem: MediaItem) {
        private var effects: Effects? = null

        fun setEffects(effects: Effects) = apply { this.effects = effects }

        fun build() = EditedMediaItem(mediaItem, effects)
    }
}

class EditedMediaItemSequence(editedMediaItem: EditedMediaItem, vararg editedMediaItems: EditedMediaItem) {
    val editedMediaItems: List<EditedMediaItem> = listOf(editedMediaItem, *editedMediaItems)
}

class Composition private constructor(val sequences: List<EditedMediaItemSequence>, val hdrMode: Int) {
    class Builder(vararg sequences: EditedMediaItemSequence) {
        private val sequences = sequences.toList()
        private var hdrMode = 0

        fun setHdrMode(hdrMode: Int) = apply { this.hdrMode = hdrMode }

        fun build() = Composition(sequences, hdrMode)
    }

    companion object {
        const val HDR_MODE_TONE_MAP_HDR_TO_SDR_USING_OPEN_GL = 2
    }
}

class ExportResult internal constructor()

class ExportException internal constructor(message: String, cause: Throwable?, val errorCodeName: String) :
    Exception(message, cause)

class ProgressHolder {
    @JvmField
    var progress: Int = 0
}

class Transformer private constructor(
    private val kontext: Context,
    private val posluchaci: List<Listener>,
) {
    interface Listener {
        fun onCompleted(composition: Composition, exportResult: ExportResult) {}

        fun onError(composition: Composition, exportResult: ExportResult, exportException: ExportException) {}
    }

    class Builder(private val kontext: Context) {
        private val posluchaci = mutableListOf<Listener>()

        fun setVideoMimeType(videoMimeType: String) = this

        fun setAudioMimeType(audioMimeType: String) = this

        fun addListener(listener: Listener) = apply { posluchaci += listener }

        fun build() = Transformer(kontext, posluchaci.toList())
    }

    private var hotovo = false
    private var zruseno = false

    fun start(composition: Composition, path: String) {
        posledni = composition
        val vstup = composition.sequences.first().editedMediaItems.first().mediaItem.uri
        val chyba = try {
            kontext.contentResolver.openInputStream(vstup)!!.use { i ->
                File(path).outputStream().use { o -> i.copyTo(o) }
            }
            null
        } catch (e: IOException) {
            ExportException("vstup nejde přečíst: $vstup", e, "ERROR_CODE_IO_FILE_NOT_FOUND")
        }
        // Posluchač se volá až z looperu, jako po skutečném převodu.
        Handler(Looper.myLooper() ?: Looper.getMainLooper()).post {
            if (zruseno) return@post
            hotovo = true
            for (p in posluchaci) {
                if (chyba == null) p.onCompleted(composition, ExportResult())
                else p.onError(composition, ExportResult(), chyba)
            }
        }
    }

    fun getProgress(progressHolder: ProgressHolder): Int {
        if (hotovo || zruseno) return PROGRESS_STATE_NOT_STARTED
        progressHolder.progress = 100
        return PROGRESS_STATE_AVAILABLE
    }

    fun cancel() {
        zruseno = true
    }

    companion object {
        /** Poslední spuštěný převod (i s efekty, které stand-in nepoužije). */
        @Volatile
        var posledni: Composition? = null

        const val PROGRESS_STATE_NOT_STARTED = 0
        const val PROGRESS_STATE_AVAILABLE = 2
    }
}
