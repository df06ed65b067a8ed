/*
 * Drives the my_player channel, whose plugin wraps one MediaPlayer that the tests reach as
 * player.player. play prepares and starts a file or URL and answers at once, while onPrepared,
 * onProgress, onComplete and onError arrive later as calls to Dart. dart.sent and sentMethods
 * return only what was sent since the last check, so the tests drain messages before waiting on
 * timed events. Failures during playback come as onError events, but missing arguments come back
 * as reply codes.
 */
package app.audio;

import static host.Dart.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import host.AudioFiles;
import host.Dart;
import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerChannelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final Dart dart = new Dart();
    private final AudioPlayerPlugin player = dart.plugin(AudioPlayerPlugin.class);

    /**
     * Writes a WAV file of the given length in milliseconds and returns its path.
     */
    private String song(int ms) throws Exception {
        return AudioFiles.wav(new File(folder.getRoot(), "song" + ms + ".wav"), ms).getPath();
    }

    private Dart.Reply call(String method, Object arguments) {
        return dart.call("my_player", method, arguments);
    }

    /**
     * Drains the messages sent to Dart and returns the arguments of the last onProgress, or null
     * if there was none.
     */
    private Map<?, ?> lastProgress() {
        Map<?, ?> last = null;
        for (BinaryMessenger.DartCall sent : dart.sent()) {
            if (sent.call.method.equals("onProgress")) {
                last = (Map<?, ?>) sent.call.arguments;
            }
        }
        return last;
    }

    @Test
    public void playPreparesStartsAndCompletes() throws Exception {
        Dart.Reply reply = call("play", args("path", song(1000)));
        assertTrue(reply.done);
        assertNull(reply.value);
        // play sends onPrepared and one onProgress before replying done with a null value.
        assertEquals(Arrays.asList("onPrepared", "onProgress"), dart.sentMethods());
        assertEquals(true, call("isPlaying", null).value);
        dart.waitMs(1100);
        // Waiting 100 ms past the 1000 ms length is enough for onComplete to arrive.
        assertEquals(Arrays.asList("onComplete"), dart.sentMethods());
        assertEquals(false, call("isPlaying", null).value);
    }

    @Test
    public void playWithHeadersGoesThroughTheUri() throws Exception {
        String path = song(1000);
        call("play", args("path", path, "headers", Collections.singletonMap("Authorization", "Bearer x")));
        // When headers are given, the data source is set as a Uri parsed from the path.
        assertEquals(Uri.parse(path), shadowOf(player.player).getSourceUri());
        assertEquals("onPrepared", dart.sentMethods().get(0));
    }

    @Test
    public void playStreamsAUrlWithItsHeaders() throws Exception {
        byte[] wav = Files.readAllBytes(AudioFiles.wav(folder.newFile("tone.wav"), 2500).toPath());
        // Port 0 picks a free loopback port; the server sends the WAV only for the exact token,
        // and otherwise sends 401 with length -1, which means no body.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            boolean allowed = "Bearer tok".equals(exchange.getRequestHeaders().getFirst("Authorization"));
            exchange.sendResponseHeaders(allowed ? 200 : 401, allowed ? wav.length : -1);
            exchange.getResponseBody().write(allowed ? wav : new byte[0]);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/tone.wav";
            call("play", args("path", url, "headers", Collections.singletonMap("Authorization", "Bearer tok")));
            assertEquals(Arrays.asList("onPrepared", "onProgress"), dart.sentMethods());
            // The duration of 2500 ms is read from the streamed file.
            assertEquals(2500, ((Map<?, ?>) call("getProgress", null).value).get("duration"));
            call("play", args("path", url, "headers", Collections.singletonMap("Authorization", "Bearer no")));
            // The rejected token causes a failed prepare, which is reported only as onError.
            assertEquals(Arrays.asList("onError"), dart.sentMethods());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void playerErrorReachesDartWithItsCodes() throws Exception {
        String path = song(1000);
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        // The player fails 200 ms into the 1000 ms media, and the two codes must reach Dart
        // unchanged as what and extra.
        info.scheduleErrorAtOffset(200, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
        call("play", args("path", path));
        dart.sent();
        dart.waitMs(1000);
        List<BinaryMessenger.DartCall> sent = dart.sent();
        BinaryMessenger.DartCall error = sent.stream().filter(c -> c.call.method.equals("onError")).findFirst().get();
        assertEquals(args("what", 1, "extra", -1004), error.call.arguments);
        // After the error, onComplete is never sent.
        assertFalse(sent.stream().anyMatch(c -> c.call.method.equals("onComplete")));
    }

    @Test
    public void playErrorsWithoutAPathOrWithAFileThatIsNoAudio() throws Exception {
        // A missing path is answered with the NO_PATH code on the reply itself.
        assertEquals("NO_PATH", call("play", args()).code);
        File text = folder.newFile("notes.txt");
        Files.write(text.toPath(), "not audio".getBytes());
        Dart.Reply reply = call("play", args("path", text.getPath()));
        assertTrue(reply.done);
        // A file that cannot be played still gets a successful reply; the failure comes as a
        // single onError event with PLAY_ERROR, the path and a message.
        assertNull(reply.code);
        List<BinaryMessenger.DartCall> sent = dart.sent();
        assertEquals(1, sent.size());
        Map<?, ?> error = (Map<?, ?>) sent.get(0).call.arguments;
        assertEquals("onError", sent.get(0).call.method);
        assertEquals("PLAY_ERROR", error.get("code"));
        assertEquals(text.getPath(), error.get("path"));
        assertTrue(error.containsKey("message"));
    }

    @Test
    public void transportAndProgress() throws Exception {
        call("play", args("path", song(5000)));
        dart.sent();
        dart.waitMs(1000);
        // One second of playback gives progress 1000 of 5000.
        assertEquals(args("progress", 1000, "duration", 5000), lastProgress());

        call("pause", null);
        assertEquals(false, call("isPlaying", null).value);
        dart.sent();
        dart.waitMs(3000);
        // While paused, no progress events are sent, even across three seconds.
        assertEquals(Collections.emptyList(), dart.sentMethods());

        assertTrue(call("seekTo", args("position", 500)).done);
        dart.waitMs(1000);
        assertEquals(Collections.emptyList(), dart.sentMethods());
        // A seek while paused changes the position but sends no event.
        assertEquals(args("progress", 500, "duration", 5000), call("getProgress", null).value);

        call("start", null);
        // start sends progress at once from the seeked position, 500, and again one second later,
        // at 1500.
        assertEquals(args("progress", 500, "duration", 5000), lastProgress());
        dart.waitMs(1000);
        assertEquals(args("progress", 1500, "duration", 5000), lastProgress());

        call("seekTo", args("position", 3000));
        dart.waitMs(1000);
        // Seeking to 3000 while playing and waiting one second gives progress 4000.
        assertEquals(args("progress", 4000, "duration", 5000), lastProgress());
        assertEquals("NO_POSITION", call("seekTo", args()).code);
    }

    @Test
    public void speedAndVolume() throws Exception {
        call("play", args("path", song(1000)));
        assertTrue(call("setSpeed", args("speed", 1.5)).done);
        // The speed is applied through the player's playback params.
        assertEquals(1.5f, player.player.getPlaybackParams().getSpeed(), 0f);
        assertTrue(call("setVolume", args("leftVolume", 0.5, "rightVolume", 0.25)).done);
        assertEquals(0.5f, shadowOf(player.player).getLeftVolume(), 0f);
        assertEquals(0.25f, shadowOf(player.player).getRightVolume(), 0f);
    }

    @Test
    public void reverbsAttachAsAuxEffects() throws Exception {
        call("play", args("path", song(1000)));
        assertTrue(call("attachPresetReverb", args("reverbId", 5)).done);
        assertEquals(5, shadowOf(player.player).getAuxEffect());
        Dart.Reply none = call("attachPresetReverb", args("reverbId", 0));
        assertTrue(none.done);
        assertNull(none.code);
        // A reverb id of 0 is answered as success but leaves the aux effect at 5.
        assertEquals(5, shadowOf(player.player).getAuxEffect());
        assertTrue(call("attachEnvironmentalReverb", args("reverbId", 7)).done);
        // The environmental reverb replaces the preset reverb as the player's single aux effect.
        assertEquals(7, shadowOf(player.player).getAuxEffect());
    }
}
