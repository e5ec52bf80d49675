/*
 * Stand-in for androidx.media3.common (MediaItem, MimeTypes; media3 is not served on Maven
 * Central): a media item is its Uri.
 */
package androidx.media3.common

import android.net.Uri

class MediaItem private constructor(val uri: Uri) {
    companion object {
        @JvmStatic
        fun fromUri(uri: Uri): MediaItem = MediaItem(uri)
    }
}

object MimeTypes {
    const val VIDEO_H264 = "video/avc"
    const val AUDIO_AAC = "audio/mp4a-latm"
}
