/*
 * Shows a media-style notification for the current track and keeps a media session in step with
 * it, driven by Dart calls on "media_notification". showNotification posts at once with the
 * default art, then loads the track's art in a MainScope coroutine; updateArtwork and
 * updateProgress work from the last posted notification, reading title, artist and play state back
 * from its extras. Every post also updates the session's duration and playback state. Attach must
 * run before any call.
 */
package app.notify

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.media.session.MediaSession
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import app.model.TrackInfo
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The media notification (id 1) and the media session behind it, on channel "media_notification".
 * The session's controls reach Dart through MediaSessionCallback; the art is loaded off the main
 * thread by TrackNotificationUpdater and ArtNotificationUpdater.
 */
class NotificationHelper : FlutterPlugin, MethodChannel.MethodCallHandler {
    lateinit var channel: MethodChannel
    lateinit var context: Context
    lateinit var manager: NotificationManager
    lateinit var mediaSession: MediaSessionCompat
    /** The last known duration (ms), sent with a seek from the session. */
    @JvmField var duration: Long = 0L
    /** The art that UrlBitmapLoader loaded for the current track; null until then. */
    @JvmField var artworkBitmap: Bitmap? = null
    /**
     * Set by post together with lastNotification, but held per instance, while lastNotification
     * lives in the companion and is shared.
     */
    var currentNotification: Notification? = null
    private val track = TrackInfo()
    /**
     * Launched coroutines start on the main thread; cancelling the scope on detach stops art loads
     * still in flight.
     */
    private val scope = MainScope()
    /**
     * The default art is produced once, on first use by buildNotification, and reused for every
     * notification after that.
     */
    private val defaultArt by lazy(ResourceBitmapLoader(this))

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Importance LOW keeps the notification silent; creating a channel with an id that already
        // exists does not change its importance.
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW))
        mediaSession = MediaSessionCompat(context, "MusicPlayer")
        mediaSession.setCallback(MediaSessionCallback(this))
        mediaSession.isActive = true
        channel = MethodChannel(binding.binaryMessenger, "media_notification")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        // Cancelling the scope first stops any art load from posting after the session is
        // released.
        scope.cancel()
        mediaSession.release()
        // Id 1 is the only id post uses, so this removes the shown notification.
        manager.cancel(1)
        // Clearing the shared field makes updateArtwork and updateProgress do nothing until the
        // next showNotification.
        lastNotification = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "showNotification" -> {
                val title = call.argument<String>("title") ?: ""
                val artist = call.argument<String>("artist") ?: ""
                val isPlaying = call.argument<Boolean>("isPlaying") ?: false
                // Position and duration accept any Dart number and are converted to Long; absent
                // values become 0.
                val position = call.argument<Number>("position")?.toLong() ?: 0L
                val duration = call.argument<Number>("duration")?.toLong() ?: 0L
                this.duration = duration
                // A new track shows the default art until its own is loaded.
                artworkBitmap = null
                // The notification goes up at once with the default art, so the new title never
                // waits on the art load.
                post(buildNotification(title, artist, null, isPlaying, position, duration))
                call.argument<String>("artUrl")?.let { artUrl ->
                    scope.launch {
                        // The updater receives everything this notification was built from, plus
                        // the shared track.
                        TrackNotificationUpdater(this@NotificationHelper, artUrl, track, title, artist, null, isPlaying, position, duration).invokeSuspend()
                    }
                }
                result.success(null)
            }
            "updateArtwork" -> {
                val artUrl = call.argument<String>("artUrl")
                val shown = lastNotification
                // Without an art URL or a shown notification the call does nothing but still
                // answers success.
                if (artUrl != null && shown != null) {
                    scope.launch { ArtNotificationUpdater(this@NotificationHelper, artUrl, shown).invokeSuspend() }
                }
                result.success(null)
            }
            "updateProgress" -> {
                // A missing duration keeps the last known one, e.g. a call with only position
                // 30000 reuses the stored duration.
                updateProgress(call.argument<Number>("position")?.toLong() ?: 0L, call.argument<Number>("duration")?.toLong() ?: duration)
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    /** Reposts the shown notification with the new position and duration. */
    fun updateProgress(position: Long, duration: Long) {
        this.duration = duration
        // The title comes from EXTRA_TITLE, which setContentTitle fills; artist and play state
        // come from the extras buildNotification adds. With no notification shown, nothing is
        // posted.
        val extras = (lastNotification ?: return).extras
        post(buildNotification(
            title = extras.getString(Notification.EXTRA_TITLE) ?: "",
            artist = extras.getString("android.artist") ?: "",
            artBitmap = artworkBitmap,
            isPlaying = extras.getBoolean("android.isPlaying", false),
            position = position,
            duration = duration
        ))
    }

    /**
     * Builds the media notification; the extras keep what ArtNotificationUpdater reads back. A null
     * art shows the default art.
     */
    fun buildNotification(title: String, artist: String, artBitmap: Bitmap?, isPlaying: Boolean, position: Long, duration: Long): Notification {
        val extras = Bundle()
        extras.putString("android.artist", artist)
        extras.putBoolean("android.isPlaying", isPlaying)
        extras.putLong("android.position", position)
        extras.putLong("android.duration", duration)
        return Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(if (isPlaying) android.R.drawable.ic_media_play else android.R.drawable.ic_media_pause)
            .setContentTitle(title)
            .setContentText(artist)
            .setLargeIcon(artBitmap ?: defaultArt as Bitmap?)
            .setOngoing(isPlaying)
            .setStyle(Notification.MediaStyle().setMediaSession(mediaSession.sessionToken.token as MediaSession.Token))
            .addExtras(extras)
            .build()
    }

    /** Posts the notification and shows its state on the session, with the controls it takes. */
    private fun post(notification: Notification) {
        val extras = notification.extras
        val isPlaying = extras.getBoolean("android.isPlaying")
        mediaSession.setMetadata(MediaMetadataCompat.Builder()
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, extras.getLong("android.duration"))
            .build())
        // All six actions are offered whether playing or paused; speed 1 while playing lets the
        // session advance from the given position on its own, and 0 holds it while paused.
        mediaSession.setPlaybackState(PlaybackStateCompat.Builder()
            .setActions(PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_PLAY_PAUSE or
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or PlaybackStateCompat.ACTION_SEEK_TO)
            .setState(if (isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED, extras.getLong("android.position"), if (isPlaying) 1f else 0f)
            .build())
        // Reusing id 1 replaces the previous notification instead of adding another.
        manager.notify(1, notification)
        currentNotification = notification
        lastNotification = notification
    }

    companion object {
        const val CHANNEL_ID = "playback"

        /** The media notification last posted with its own extras. */
        var lastNotification: Notification? = null

        @JvmStatic
        fun checkChannel(helper: NotificationHelper) {
            // Throws when the plugin has not been attached yet, since channel is set only in
            // onAttachedToEngine.
            if (!helper::channel.isInitialized) throw UninitializedPropertyAccessException("channel")
        }
    }
}
