/*
 * Drives the system_ui_plugin and audio_visualizer channels through the Dart test rule and checks
 * what ends up on the activity's window and on the Visualizer. The status bar test first runs at
 * the sandbox's SDK 35. It then lowers Build.VERSION.SDK_INT to 29 to take the older decor-flag
 * path, and restores it in a finally block. Last, it detaches the plugin from the activity to
 * check the error that activity-bound calls give. The visualizer test gives the DeviceVisualizer
 * shadow a data source, triggers one capture, and reads back the two calls that the capture sends
 * to Dart.
 */
package app.audio;

import static host.Dart.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.Visualizer;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.List;

import device.DeviceVisualizer;
import host.Dart;
import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StatusBarAndVisualizerTest {
    @Rule
    public final Dart dart = new Dart();

    /**
     * Sends method on system_ui_plugin and returns when a reply came, or after Dart.call gives up
     * at ten seconds of polling.
     */
    private Dart.Reply statusBar(String method, Object arguments) {
        return dart.call("system_ui_plugin", method, arguments);
    }

    @Test
    public void statusBarOfTheActivityWindow() {
        Window window = dart.activity.getWindow();
        WindowInsetsController controller = window.getInsetsController();
        statusBar("hideStatusBar", null);
        // Hiding must take status bars out of the root insets, let a swipe show them transiently,
        // and lay content into the display cutout.
        assertFalse(window.getDecorView().getRootWindowInsets().isVisible(WindowInsets.Type.statusBars()));
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, controller.getSystemBarsBehavior());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, window.getAttributes().layoutInDisplayCutoutMode);
        statusBar("showStatusBar", null);
        assertTrue(window.getDecorView().getRootWindowInsets().isVisible(WindowInsets.Type.statusBars()));

        statusBar("setStatusBarColor", args("color", 0xFF336699));
        assertEquals(0xFF336699, window.getStatusBarColor());
        statusBar("statusBarWhite", null);
        // statusBarWhite gives colour -1, which is 0xFFFFFFFF as an int, together with the
        // light-status-bar appearance (dark icons on white).
        assertEquals(Arrays.asList(-1, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS), Arrays.asList(window.getStatusBarColor(), controller.getSystemBarsAppearance()));
        statusBar("statusBarTextLight", null);
        // statusBarTextLight keeps the white colour but clears the appearance bits to 0.
        assertEquals(Arrays.asList(-1, 0), Arrays.asList(window.getStatusBarColor(), controller.getSystemBarsAppearance()));
        statusBar("statusBarTextDark", null);
        assertEquals(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, controller.getSystemBarsAppearance());
        statusBar("statusBarBlack", null);
        // statusBarBlack sets opaque black and clears the light appearance again.
        assertEquals(Arrays.asList(0xFF000000, 0), Arrays.asList(window.getStatusBarColor(), controller.getSystemBarsAppearance()));

        // The sandbox runs at SDK 35, which is at least API 30, so the Android 11 check answers
        // true.
        assertEquals(true, statusBar("isAndroid11OrAbove", null).value);
        assertEquals(35, statusBar("getAndroidSDK", null).value);

        // Below API 30 hiding sets decor view flags, and showing clears them again.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            statusBar("hideStatusBar", null);
            // The whole flag mask is compared, so a flag that is missing or extra on the pre-30
            // path fails here.
            assertEquals(5380, window.getDecorView().getSystemUiVisibility());
            statusBar("showStatusBar", null);
            // Only the fullscreen bit has to be cleared on show; other flags may remain.
            assertEquals(0, window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        } finally {
            // Restored even when an assertion above fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        dart.plugin(SystemUiPlugin.class).onDetachedFromActivity();
        // Once the plugin has no activity, calls that need one answer the NO_ACTIVITY error code
        // instead of a value.
        assertEquals("NO_ACTIVITY", statusBar("getAndroidSDK", null).code);
    }

    @Test
    public void visualizerSendsWaveformAndFftCaptures() {
        AudioVisualizerPlugin plugin = dart.plugin(AudioVisualizerPlugin.class);
        dart.call("audio_visualizer", "startVisualizer", args("audioSessionId", 5));
        Visualizer first = plugin.visualizer;
        dart.call("audio_visualizer", "startVisualizer", args("audioSessionId", 5));
        Visualizer visualizer = plugin.visualizer;
        // A second start on the same session must make a new Visualizer rather than reuse the
        // first.
        assertNotSame(first, visualizer);
        assertTrue(visualizer.getEnabled());
        // 1024 is the top of the 128..1024 range that DeviceVisualizer reports.
        assertEquals(1024, visualizer.getCaptureSize());

        // The next capture reads the source set on this shadow.
        DeviceVisualizer shadow = Shadow.extract(visualizer);
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                waveform[0] = -3;
                waveform[1] = 4;
                return Visualizer.SUCCESS;
            }

            @Override
            public int getFft(byte[] fft) {
                fft[0] = -3;
                fft[1] = 4;
                fft[3] = 2;
                return Visualizer.SUCCESS;
            }
        });
        // Drains the calls sent so far, so the next sent() holds only what the capture sends.
        dart.sent();
        shadow.triggerDataCapture();
        List<BinaryMessenger.DartCall> sent = dart.sent();
        assertEquals(Arrays.asList("onWaveformData", "onFftData"), Arrays.asList(sent.get(0).call.method, sent.get(1).call.method));
        List<?> waveform = (List<?>) sent.get(0).call.arguments;
        assertEquals(1024, waveform.size());
        // Waveform: one double per byte, the rest zero, so the list starts -3, 4, 0.
        assertEquals(Arrays.asList(-3.0, 4.0, 0.0), waveform.subList(0, 3));
        List<?> fft = (List<?>) sent.get(1).call.arguments;
        assertEquals(512, fft.size());
        // FFT: 1024 bytes give 512 values, which fits one magnitude per byte pair. The pair (-3,
        // 4) gives sqrt(9 + 16) = 5, the pair (0, 2) gives 2, and (0, 0) gives 0.
        assertEquals(Arrays.asList(5.0, 2.0, 0.0), fft.subList(0, 3));

        dart.call("audio_visualizer", "stopVisualizer", null);
        // stopVisualizer leaves the plugin with no visualizer.
        assertNull(plugin.visualizer);
    }
}
