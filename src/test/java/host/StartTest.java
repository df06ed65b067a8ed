/*
 * Checks that HostActivity has a handler on every channel it uses. Each channel gets one cheap
 * call, and the test asserts a reply or its expected value. A channel that nothing handles must
 * answer not implemented.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final Dart dart = new Dart();

    @Test
    public void hostActivityAnswersOnEveryChannel() {
        assertEquals(false, dart.call("my_player", "isPlaying", null).value);
        // With no music provider registered, the device music list is empty.
        assertEquals("[]", dart.call("mediastore_plugin", "getDeviceMusic", Dart.args("minSize", 0)).value.toString());
        // With no arguments, reading embedded lyrics fails with this error code rather than
        // throwing.
        assertEquals("READ_LYRICS_ERROR", dart.call("music_tag_plugin", "readEmbeddedLyrics", Dart.args()).code);
        assertEquals(0, dart.call("myaudioeffects", "getPresetReverbId", null).value);
        // The sandbox's SDK 35, as in the system UI test.
        assertEquals(35, dart.call("dynamics_processing_effects", "getSdkInt", null).value);
        assertTrue(dart.call("overlay_channel", "hideOverlay", null).done);
        assertEquals(true, dart.call("system_ui_plugin", "isAndroid11OrAbove", null).value);
        assertTrue(dart.call("audio_visualizer", "stopVisualizer", null).done);
        assertTrue(dart.call("media_notification", "updateProgress", Dart.args("position", 0)).done);
        assertTrue(dart.call("no_such_channel", "anything", null).notImplemented);
    }
}
