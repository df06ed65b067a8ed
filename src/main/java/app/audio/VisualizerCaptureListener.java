package app.audio;

import android.media.audiofx.Visualizer;

import java.util.ArrayList;

import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

/**
 * Forwards Visualizer captures to Dart over the plugin's channel. Null buffers are dropped without
 * a call.
 */
public final class VisualizerCaptureListener implements Visualizer.OnDataCaptureListener {
    public final AudioVisualizerPlugin plugin;

    @Override
    public final void onFftDataCapture(Visualizer visualizer, byte[] bArr, int i) {
        if (bArr == null) {
            return;
        }
        ArrayList arrayList = new ArrayList();
        int length = bArr.length;
        // Indices run 0..length-1. For an empty buffer the range is empty, and an empty list is
        // still sent.
        IntProgression intProgression = length <= Integer.MIN_VALUE ? IntRange.Companion.getEMPTY() : new IntRange(0, length - 1);
        Intrinsics.checkNotNullParameter(intProgression, "<this>");
        // Walk the capture in (real, imaginary) pairs
        IntProgression intProgression2 = new IntProgression(intProgression.getFirst(), intProgression.getLast(), intProgression.getStep() > 0 ? 2 : -2);
        int i2 = intProgression.getFirst();
        int i3 = intProgression2.getLast();
        int i4 = intProgression2.getStep();
        if (i4 > 0 && i2 <= i3) {
            int i5 = i2;
            while (true) {
                double d = bArr[i5];
                double d2 = bArr[i5 + 1];
                // Magnitude of one pair: (3, 4) gives 5.0. Bytes are signed, so (-3, 4) also gives
                // 5.0.
                arrayList.add(Double.valueOf(Math.sqrt((d2 * d2) + (d * d))));
                if (i5 == i3) break;
                i5 += i4;
            }
        } else if (i4 < 0 && i3 <= i2) {
            while (true) {
                double d3 = bArr[i2];
                double d4 = bArr[i2 + 1];
                arrayList.add(Double.valueOf(Math.sqrt((d4 * d4) + (d3 * d3))));
                if (i2 == i3) break;
                i2 += i4;
            }
        }
        MethodChannel pluginChannel = this.plugin.channel;
        if (pluginChannel != null) {
            pluginChannel.invokeMethod("onFftData", arrayList, null);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            throw null;
        }
    }

    @Override
    public final void onWaveFormDataCapture(Visualizer visualizer, byte[] bArr, int i) {
        if (bArr == null) {
            return;
        }
        // Waveform bytes become Doubles one for one, keeping sign and order, so the list size
        // equals the capture length.
        ArrayList arrayList = new ArrayList(bArr.length);
        for (byte b : bArr) {
            arrayList.add(Double.valueOf(b));
        }
        MethodChannel pluginChannel = this.plugin.channel;
        if (pluginChannel != null) {
            pluginChannel.invokeMethod("onWaveformData", arrayList, null);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            throw null;
        }
    }

    public VisualizerCaptureListener(AudioVisualizerPlugin audioVisualizerPlugin) {
        this.plugin = audioVisualizerPlugin;
    }
}
