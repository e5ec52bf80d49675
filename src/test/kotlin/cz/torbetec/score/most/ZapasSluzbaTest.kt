/*
 * Checks three things: ZapasSluzba.spust starts the service; starting it puts the service in the
 * foreground with the zapas_bezi text on a registered channel; and ZapasSluzba.zastav issues the
 * stop.
 */
package cz.torbetec.score.most

import android.app.NotificationManager
import android.content.Context
import cz.torbetec.score.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ZapasSluzbaTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun beziVPopredisOznamenimAZastavi() {
        ZapasSluzba.spust(app)
        val spusteno = shadowOf(app).nextStartedService
        assertEquals(ZapasSluzba::class.java.name, spusteno.component!!.className)

        // The service is built from the intent captured from spust, so the start command sees the
        // same intent.
        val sluzba = Robolectric.buildService(ZapasSluzba::class.java, spusteno).create().startCommand(0, 1).get()
        val oznameni = shadowOf(sluzba).lastForegroundNotification
        assertEquals(app.getString(R.string.zapas_bezi), oznameni.extras.getCharSequence("android.text"))
        // The notification's channel must exist in NotificationManager. On Android 8 and later, a
        // notification on an unregistered channel is not shown.
        assertTrue(shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .notificationChannels.any { it.id == oznameni.channelId })

        ZapasSluzba.zastav(app)
        assertEquals(ZapasSluzba::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}
