/*
 * Forwards media session transport controls (play, pause, seek, next, previous) to the helper's
 * method channel as named calls that expect no result. Each handler calls checkChannel on the
 * helper before it uses the channel.
 */
package app.notify;

import android.support.v4.media.session.MediaSessionCompat;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class MediaSessionCallback extends MediaSessionCompat.Callback {
    public final NotificationHelper owner;

    public MediaSessionCallback(NotificationHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void onPause() {
        NotificationHelper helper = this.owner;
        NotificationHelper.checkChannel(helper);
        helper.channel.invokeMethod("onPause", null, null);
    }

    @Override
    public final void onPlay() {
        NotificationHelper helper = this.owner;
        NotificationHelper.checkChannel(helper);
        helper.channel.invokeMethod("onPlay", null, null);
    }

    @Override
    public final void onSeekTo(long position) {
        NotificationHelper helper = this.owner;
        NotificationHelper.checkChannel(helper);
        // A seek reports only a position, so the duration is taken from the helper; seeking to
        // 30000 sends position 30000 with the helper's stored duration.
        Map<String, Object> progress = MapsKt.mapOf(new Pair<>("position", position), new Pair<>("duration", helper.duration));
        helper.channel.invokeMethod("onProgressChanged", progress, null);
        // After the channel is told, the helper's own progress is updated with the same position
        // and duration.
        helper.updateProgress(position, helper.duration);
    }

    @Override
    public final void onSkipToNext() {
        NotificationHelper helper = this.owner;
        NotificationHelper.checkChannel(helper);
        helper.channel.invokeMethod("onNext", null, null);
    }

    @Override
    public final void onSkipToPrevious() {
        NotificationHelper helper = this.owner;
        NotificationHelper.checkChannel(helper);
        helper.channel.invokeMethod("onPrevious", null, null);
    }
}
