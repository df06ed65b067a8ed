// The device's stand-in for Visualizer's limits under Robolectric, which answers null for the
// capture size range and 0 for the capture rate: the values that devices report.
package device;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class DeviceVisualizer extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() {
        // A fresh array each call, so a caller that changes it cannot alter the next answer.
        return new int[] {128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        // Visualizer rates are in milliHertz, so this is 20 Hz.
        return 20000;
    }
}
