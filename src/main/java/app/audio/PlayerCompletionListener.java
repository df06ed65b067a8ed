/*
 * Forwards MediaPlayer completion to Flutter as an argument-free onComplete call on the channel of
 * the AudioPlayerPlugin passed in.
 */
package app.audio;

import android.media.MediaPlayer;

import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Intrinsics;

public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
   public final AudioPlayerPlugin host;

   public PlayerCompletionListener(AudioPlayerPlugin host) {
      this.host = host;
   }

   @Override
   public final void onCompletion(MediaPlayer mp) {
      MethodChannel channel = this.host.channel;
      if (channel == null) {
         // Throws UninitializedPropertyAccessException if the host's channel was never set.
         Intrinsics.throwUninitializedPropertyAccessException("channel");
      }

      channel.invokeMethod("onComplete", null, null);
   }
}
