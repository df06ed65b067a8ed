// The device's stand-in for MediaPlayer under Robolectric: a data source that is a readable audio
// file, or an http(s) URL that answers 200 with audio (fetched with the headers given to
// setDataSource(context, uri, headers), as a device streams it), gets its real length (read with
// jaudiotagger); anything else fails to load as on a device, and the playback params given are kept
// (Robolectric keeps none).
package device;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;

import org.jaudiotagger.audio.AudioFileIO;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Map;

@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {
    /**
     * Normal speed and pitch, so getPlaybackParams has an answer before any set.
     */
    private PlaybackParams params = new PlaybackParams().setSpeed(1f).setPitch(1f);
    /**
     * Non-empty only while setDataSource(context, uri, headers) runs; that call reaches
     * doSetDataSource, where fetch reads the headers.
     */
    private Map<String, String> headers = Collections.emptyMap();

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        this.headers = headers; // Robolectric's DataSource drops them
        try {
            super.setDataSource(context, uri, headers);
        } finally {
            // Cleared in finally, so a later load without headers never sends stale ones, even
            // after a failed load.
            this.headers = Collections.emptyMap();
        }
    }

    @Override
    public void doSetDataSource(DataSource dataSource) {
        // The source string is read from DataSource's private field by reflection.
        String source = ReflectionHelpers.getField(dataSource, "dataSource");
        boolean stream = source.startsWith("http://") || source.startsWith("https://");
        // URLs are always loaded again; a local file is read only when no media info is registered
        // for it yet, so info a test added itself wins.
        if (stream || getMediaInfo(dataSource) == null) {
            // Dropped first, so a load that fails leaves no entry at all, whatever was registered
            // before.
            ReflectionHelpers.<Map<DataSource, MediaInfo>>getStaticField(ShadowMediaPlayer.class, "mediaInfoMap").remove(dataSource);
            try {
                File file = stream ? fetch(source) : new File(source);
                double seconds = AudioFileIO.read(file).getAudioHeader().getPreciseTrackLength();
                // Length in milliseconds, rounded: 2.4996 s gives 2500.
                addMediaInfo(dataSource, new MediaInfo((int) Math.round(seconds * 1000), 0));
            } catch (Exception notAudio) {
                // Left unknown: the player refuses it.
            }
        }
        super.doSetDataSource(dataSource);
    }

    /** The answer to a GET of url with the headers given, in a file named with the URL's extension. */
    private File fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        headers.forEach(connection::setRequestProperty);
        // Any status other than 200 throws, and doSetDataSource catches it, so the source stays
        // unknown.
        if (connection.getResponseCode() != 200) {
            throw new IOException(url + " answered " + connection.getResponseCode());
        }
        String path = connection.getURL().getPath();
        // The suffix is the extension, or else the last path segment, because jaudiotagger picks
        // its reader by extension. "/a/song.mp3" gives ".mp3"; "/a.b/song" gives "song", since the
        // slash after the dot wins.
        File file = File.createTempFile("stream", path.substring(Math.max(path.lastIndexOf('.'), path.lastIndexOf('/') + 1)));
        file.deleteOnExit();
        try (InputStream in = connection.getInputStream()) {
            // REPLACE_EXISTING is needed because createTempFile has already made an empty file.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        // Returns the object last set, as given.
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
    }
}
