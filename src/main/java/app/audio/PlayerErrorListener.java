/*
 * Reports MediaPlayer errors to Flutter as an onError call on the host plugin's channel, carrying
 * the what and extra codes in a two-entry map.
 */
package app.audio;

import android.media.MediaPlayer;

import java.util.Map;

import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
   public final AudioPlayerPlugin host;

   public PlayerErrorListener(AudioPlayerPlugin host) {
      this.host = host;
   }

   @Override
   public final boolean onError(MediaPlayer mp, int what, int extra) {
      Pair[] pairs = new Pair[2];
      pairs[0] = TuplesKt.to("what", what);
      pairs[1] = TuplesKt.to("extra", extra);
      Map args = MapsKt.mapOf(pairs);
      MethodChannel channel = this.host.channel;
      if (channel == null) {
         Intrinsics.throwUninitializedPropertyAccessException("channel");
      }

      channel.invokeMethod("onError", args, null);
      // Returning true marks the error as handled, so MediaPlayer does not go on to call its
      // completion listener.
      return true;
   }
}
