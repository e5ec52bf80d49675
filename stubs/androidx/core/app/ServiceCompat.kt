/*
 * Stand-in for androidx.core.app.ServiceCompat (androidx.core is not served on Maven Central):
 * the platform's startForeground with a service type.
 */
package androidx.core.app

import android.app.Notification
import android.app.Service

object ServiceCompat {
    fun startForeground(service: Service, id: Int, notification: Notification, foregroundServiceType: Int) =
        service.startForeground(id, notification, foregroundServiceType)
}
