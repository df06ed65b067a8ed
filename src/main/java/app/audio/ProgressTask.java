/*
 * A self-rescheduling update loop on the host's main-thread handler, reading the host's player and
 * reporting over the host's channel.
 */
package app.audio;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * The player's progress task: while the player plays, it sends the position and duration (ms) to
 * Dart as "onProgress", with the keys that "getProgress" answers, and posts itself again after
 * progressIntervalMs. Once playback stops it is not posted again.
 */
public final class ProgressTask implements Runnable {
    /**
     * The task holds no state of its own, so the one instance can be posted and later removed by
     * reference.
     */
    public final AudioPlayerPlugin host;

    public ProgressTask(AudioPlayerPlugin host) {
        this.host = host;
    }

    @Override
    public final void run() {
        // This check is how the loop stops on its own; "start" posts it again.
        if (!host.player.isPlaying()) {
            return;
        }
        Map<String, Object> progressData = MapsKt.mapOf(
                new Pair<>("progress", host.player.getCurrentPosition()),
                new Pair<>("duration", host.player.getDuration())
        );
        host.channel.invokeMethod("onProgress", progressData, null);
        // One pending run at a time, however often the task was posted.
        host.handler.removeCallbacks(this);
        host.handler.postDelayed(this, host.progressIntervalMs);
    }
}
