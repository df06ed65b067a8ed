// The device's stand-in for MediaPlayer under Robolectric: a data source that is a readable audio
// file gets the file's real length (read with jaudiotagger), anything else fails to load as on a
// device, and the playback params given are kept (Robolectric keeps none).
package device;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.jaudiotagger.audio.AudioFileIO;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {
    private PlaybackParams params = new PlaybackParams().setSpeed(1f).setPitch(1f);

    @Override
    public void doSetDataSource(DataSource dataSource) {
        if (getMediaInfo(dataSource) == null) {
            File file = new File((String) ReflectionHelpers.getField(dataSource, "dataSource"));
            try {
                double seconds = AudioFileIO.read(file).getAudioHeader().getPreciseTrackLength();
                addMediaInfo(dataSource, new MediaInfo((int) Math.round(seconds * 1000), 0));
            } catch (Exception notAudio) {
                // Left unknown: the player refuses it.
            }
        }
        super.doSetDataSource(dataSource);
    }

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
    }
}
