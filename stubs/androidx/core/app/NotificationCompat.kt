/*
 * Stand-in for androidx.core.app.NotificationCompat (androidx.core is not served on Maven
 * Central): the Builder fills a platform Notification.Builder on the given channel, so build()
 * gives a real android.app.Notification with that channel id.
 */
package androidx.core.app

import android.app.Notification
import android.app.PendingIntent
import android.content.Context

object NotificationCompat {
    const val CATEGORY_SERVICE = Notification.CATEGORY_SERVICE

    class Builder(context: Context, channelId: String) {
        private val builder = Notification.Builder(context, channelId)

        fun setSmallIcon(icon: Int) = apply { builder.setSmallIcon(icon) }

        fun setContentTitle(title: CharSequence?) = apply { builder.setContentTitle(title) }

        fun setContentText(text: CharSequence?) = apply { builder.setContentText(text) }

        fun setContentIntent(intent: PendingIntent?) = apply { builder.setContentIntent(intent) }

        fun setOngoing(ongoing: Boolean) = apply { builder.setOngoing(ongoing) }

        fun setSilent(silent: Boolean) = apply { builder.setSilent(silent) }

        fun setCategory(category: String?) = apply { builder.setCategory(category) }

        fun build(): Notification = builder.build()
    }
}
