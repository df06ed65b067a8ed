/*
 * Posts a new notification for a track once its artwork has loaded. The bitmap is fetched on the
 * IO dispatcher and combined with the title, artist, play state, position and duration given by
 * the caller. The result is stored on the track, posted, and recorded as the helper's current
 * notification; a null bitmap leaves all three unchanged.
 */
package app.notify

import android.app.Notification
import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.model.TrackInfo

class TrackNotificationUpdater(
    private val notifier: NotificationHelper,
    private val artUrl: String,
    private val track: TrackInfo,
    private val title: String,
    private val artist: String,
    private val subtitle: String?,
    private val playing: Boolean,
    private val position: Long,
    private val duration: Long
) {

    suspend fun invokeSuspend() {
        val bitmap: Bitmap? = withContext(Dispatchers.IO) { UrlBitmapLoader(artUrl, notifier, null).invokeSuspend(Unit) as Bitmap? }
        bitmap?.let {
            val notification = notifier.buildNotification(
                title = title,
                artist = artist,
                artBitmap = it,
                isPlaying = playing,
                position = position,
                duration = duration
            )
            track.notification = notification
            // Posting under id 1 replaces whatever notification is already shown under that id.
            notifier.manager.notify(1, notification)
            notifier.currentNotification = track.notification as Notification
        }
    }
}
