/*
 * After a seek completes, posts the host's progress task again on its handler, but only when the
 * player is still playing.
 */
package app.audio;

import android.media.MediaPlayer;

public final class PlayerSeekListener implements MediaPlayer.OnSeekCompleteListener {
   public final AudioPlayerPlugin host;

   public PlayerSeekListener(AudioPlayerPlugin host) {
      this.host = host;
   }

   @Override
   public final void onSeekComplete(MediaPlayer mp) {
      if (mp.isPlaying()) {
         this.host.handler.post(this.host.progressTask);
      }

   }
}
