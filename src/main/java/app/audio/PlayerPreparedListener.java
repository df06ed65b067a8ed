/*
 * When the player is prepared, starts playback at once, schedules the host's progress task on its
 * handler, then notifies Flutter with onPrepared.
 */
package app.audio;

import android.media.MediaPlayer;

import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Intrinsics;

public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
   public final AudioPlayerPlugin host;

   public PlayerPreparedListener(AudioPlayerPlugin host) {
      this.host = host;
   }

   @Override
   public final void onPrepared(MediaPlayer mp) {
      mp.start();
      // Posted after start, so the progress task first runs with the player already playing.
      this.host.handler.post(this.host.progressTask);
      MethodChannel channel = this.host.channel;
      if (channel == null) {
         Intrinsics.throwUninitializedPropertyAccessException("channel");
      }

      channel.invokeMethod("onPrepared", null, null);
   }
}
