/*
 * A foreground service that keeps the process alive while a match is running, showing an ongoing
 * silent notification that reopens MainActivity. It is started and stopped through spust and
 * zastav, which catch failures instead of propagating them.
 */
package cz.torbetec.score.most

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import cz.torbetec.score.R
import cz.torbetec.score.app.MainActivity

class ZapasSluzba : Service() {

    /**
     * Every start builds the notification and promotes the service to the foreground. A service
     * started with startForegroundService has to do this promptly, or the system stops the app.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Kanál se vytváří při každém startu; opakované vytvoření nevadí.
        val text = getString(R.string.zapas_bezi)
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
            NotificationChannel(KANAL, text, NotificationManager.IMPORTANCE_LOW).apply {
                setShowBadge(false)
            }
        )

        // The SINGLE_TOP and CLEAR_TOP flags bring back an existing MainActivity instead of
        // stacking a new one.
        val otevri = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_IMMUTABLE,
        )

        // setOngoing keeps the notification from being swiped away, and setSilent, together with
        // IMPORTANCE_LOW, keeps it from making sound.
        val oznameni = NotificationCompat.Builder(this, KANAL)
            .setSmallIcon(R.drawable.ic_tuk_mono)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(text)
            .setContentIntent(otevri)
            .setOngoing(true)
            .setSilent(true)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()

        // Služba běží v popředí s typem connectedDevice.
        ServiceCompat.startForeground(
            this, OZNAMENI, oznameni,
            ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
        )
        // Po zabití procesu se služba neobnovuje.
        return START_NOT_STICKY
    }

    /**
     * Binding is not supported, so the service exists only while it is started.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val KANAL = "zapas"
        /**
         * startForeground rejects an id of zero, so this value must stay non-zero.
         */
        private const val OZNAMENI = 1

        private const val TAG = "ZapasSluzba"

        fun spust(context: Context) {
            try {
                // This can throw, for example when the system refuses a foreground start from the
                // background. The catch turns that into a warning.
                context.startForegroundService(Intent(context, ZapasSluzba::class.java))
            } catch (e: RuntimeException) {
                // Nespuštěná služba nesmí shodit aplikaci.
                Log.w(TAG, "služba se nespustila", e)
            }
        }

        fun zastav(context: Context) {
            try {
                // Stopping the service also removes its foreground notification.
                context.stopService(Intent(context, ZapasSluzba::class.java))
            } catch (e: RuntimeException) {
                Log.w(TAG, "služba se nezastavila", e)
            }
        }
    }
}
