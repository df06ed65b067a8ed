/*
 * Rebuilds an already shown media notification once its artwork has loaded. The bitmap is fetched
 * on the IO dispatcher. The title, artist, play state, position and duration are then read back
 * from the old notification's extras and passed with the bitmap to the helper, whose result is
 * posted and kept as the last notification. If loading yields null, nothing is rebuilt or posted.
 */
package app.notify

import android.app.Notification
import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ArtNotificationUpdater(
    private val notifier: NotificationHelper,
    private val artUrl: String,
    private val notification: Notification
) {

    suspend fun invokeSuspend() {
        val bitmap = withContext(Dispatchers.IO) { UrlBitmapLoader(artUrl, notifier, null).invokeSuspend(Unit) as Bitmap? }
        bitmap?.let {
            // Missing text extras become empty strings, and missing flags and longs fall back to
            // false and 0.
            val title = notification.extras.getString(Notification.EXTRA_TITLE) ?: ""
            val artist = notification.extras.getString("android.artist") ?: ""
            // The sub text is looked up but not passed to the new notification
            notification.extras.getString(Notification.EXTRA_SUB_TEXT)
            val newNotification = notifier.buildNotification(
                title = title,
                artist = artist,
                artBitmap = it,
                isPlaying = notification.extras.getBoolean("android.isPlaying", false),
                position = notification.extras.getLong("android.position", 0L),
                duration = notification.extras.getLong("android.duration", 0L)
            )
            notifier.manager.notify(1, newNotification)
            NotificationHelper.lastNotification = newNotification
        }
    }
}
