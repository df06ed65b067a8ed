/*
 * Checks two channels against a temporary music folder. mediastore_plugin lists songs through a
 * content provider registered under the MediaStore authority. music_tag_plugin reads lyrics from
 * audio tags, writes tags and cover art, and hands files to the media scanner. Each tags reply
 * must arrive once, on the main thread. Files are made by AudioFiles, and jaudiotagger then reads
 * or changes their tags so the channel results can be compared with the real tag contents.
 */
package app.audio;

import static host.Dart.args;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.provider.MediaStore;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import host.AudioFiles;
import host.Dart;
import mediastore.AudioFolderProvider;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final Dart dart = new Dart();
    private File music;

    @Before
    public void start() throws Exception {
        music = folder.newFolder("music");
        // Queries made by getDeviceMusic are answered from the temporary music folder through this
        // provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new AudioFolderProvider(music));
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, String>> songs(Object arguments) {
        return (List<Map<String, String>>) dart.call("mediastore_plugin", "getDeviceMusic", arguments).value;
    }

    private static List<String> titles(List<Map<String, String>> songs) {
        List<String> titles = new ArrayList<>();
        songs.forEach(song -> titles.add(song.get("title")));
        return titles;
    }

    /** The reply, checked to come once and on the main thread. */
    private Dart.Reply tags(String method, Object arguments) {
        Dart.Reply reply = dart.call("music_tag_plugin", method, arguments);
        // The short wait lets any late second reply arrive before the replies are counted.
        dart.waitMs(100);
        assertEquals(1, reply.answers);
        assertEquals(Looper.getMainLooper().getThread(), reply.thread);
        return reply;
    }

    @Test
    public void getDeviceMusicListsAudioFilesOfMinSizeInTheGivenOrder() throws Exception {
        File mp3 = AudioFiles.mp3(new File(music, "a.mp3"), 40);
        AudioFiles.wav(new File(music, "b.wav"), 1000);
        AudioFiles.wav(new File(music, "c.wav"), 3000);
        // A non-audio file in the folder is left out of the listing.
        Files.write(new File(music, "notes.txt").toPath(), "no audio".getBytes());

        List<Map<String, String>> all = songs(args("minSize", 0));
        assertEquals(Arrays.asList("a", "b", "c"), titles(all));
        // Every value is a string; the missing artist shows as "<unknown>" and the album is the
        // folder name.
        assertEquals(args("id", "1", "title", "a", "artist", "<unknown>", "album", "music", "path", mp3.getAbsolutePath(),
                "duration", "1045", "size", "16680"), all.get(0));
        // 16 KiB = 16384 bytes: b.wav has 16044.
        assertEquals(Arrays.asList("a", "c"), titles(songs(args("minSize", 16))));
        // sortOrder is passed through to the query, so sorting by size, largest first, gives c,
        // then a at 16680 bytes, then b at 16044.
        assertEquals(Arrays.asList("c", "a", "b"), titles(songs(args("minSize", 0, "sortOrder", "_size DESC"))));
    }

    @Test
    public void readEmbeddedLyricsAnswersTheLyricsTagOrEmpty() throws Exception {
        File tagged = AudioFiles.mp3(new File(music, "tagged.mp3"), 10);
        AudioFile audio = AudioFileIO.read(tagged);
        audio.getTagOrCreateAndSetDefault().setField(FieldKey.LYRICS, "la la la");
        audio.commit();
        assertEquals("la la la", tags("readEmbeddedLyrics", args("audioPath", tagged.getPath())).value);
        File plain = AudioFiles.mp3(new File(music, "plain.mp3"), 10);
        // A file with no lyrics tag is answered with an empty string, not an error.
        assertEquals("", tags("readEmbeddedLyrics", args("audioPath", plain.getPath())).value);

        assertEquals("READ_LYRICS_ERROR", tags("readEmbeddedLyrics", args()).code);
        // A missing path or a missing file both give READ_LYRICS_ERROR.
        assertEquals("READ_LYRICS_ERROR", tags("readEmbeddedLyrics", args("audioPath", music + "/gone.mp3")).code);
    }

    @Test
    public void scanAudioFileHandsTheFileToTheScanner() throws Exception {
        File song = AudioFiles.wav(new File(music, "song.wav"), 500);
        Dart.Reply reply = tags("scanAudioFile", args("audioPath", song.getPath()));
        assertNull(reply.code);
        assertNull(reply.value);
        // The scanner receives the absolute path even though the relative form was sent.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(song.getAbsolutePath()));

        assertEquals("scanAudioFileAsync_ERROR", tags("scanAudioFile", args()).code);
        // The error code keeps this exact mixed-case spelling.
        assertEquals("scanAudioFileAsync_ERROR", tags("scanAudioFile", args("audioPath", music + "/gone.wav")).code);
    }

    @Test
    public void writeMusicMetadataWritesTagsAndCoverThenTheLibraryShowsThem() throws Exception {
        File song = AudioFiles.mp3(new File(music, "song.mp3"), 40);
        File cover = new File("src/main/res/drawable/default_art.png");
        assertEquals(true, tags("writeMusicMetadata", args("audioPath", song.getPath(), "title", "Night", "artist", "Ann",
                "album", "Moon", "coverPath", cover.getPath())).value);
        // Writing the tags also triggers a scan, which is why the listing below shows the new
        // title, artist and album.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(song.getAbsolutePath()));
        Tag tag = AudioFileIO.read(song).getTag();
        // The cover file is embedded byte for byte.
        assertArrayEquals(Files.readAllBytes(cover.toPath()), tag.getFirstArtwork().getBinaryData());
        Map<String, String> listed = songs(args("minSize", 0)).get(0);
        assertEquals(Arrays.asList("Night", "Ann", "Moon"), Arrays.asList(listed.get("title"), listed.get("artist"), listed.get("album")));

        // Only the tags given change.
        assertEquals(true, tags("writeMusicMetadata", args("audioPath", song.getPath(), "album", "Sun")).value);
        tag = AudioFileIO.read(song).getTag();
        assertEquals(Arrays.asList("Night", "Sun"), Arrays.asList(tag.getFirst(FieldKey.TITLE), tag.getFirst(FieldKey.ALBUM)));

        // A file that does not exist gives WRITE_MUSIC_TAG_ERROR.
        assertEquals("WRITE_MUSIC_TAG_ERROR", tags("writeMusicMetadata", args("audioPath", music + "/gone.mp3")).code);
        // jaudiotagger reads RealAudio but has no writer for it, so the commit fails.
        File real = new File(music, "song.ra");
        // Each chunk's big-endian length counts its 4-byte name, its 4-byte length and its body: 4
        // + 4 + 40 = 48, 4 + 4 + 42 = 50 and 4 + 4 + 8 = 16.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(real))) {
            out.write(".RMF".getBytes());
            out.writeInt(48);
            out.write(new byte[40]);
            out.write("PROP".getBytes());
            out.writeInt(50);
            out.write(new byte[42]);
            out.write("CONT".getBytes());
            out.writeInt(16);
            out.write(new byte[8]);
        }
        assertEquals("WRITE_MUSIC_TAG_ERROR", tags("writeMusicMetadata", args("audioPath", real.getPath(), "title", "Night")).code);
    }
}
