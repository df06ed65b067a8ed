/*
 * Turns Visualizer captures into lists of doubles and sends them to Dart over
 * AudioVisualizerPlugin's channel. FFT bytes become one magnitude per pair, and waveform bytes are
 * copied one to one. The plugin's channel is read at each callback, so it must exist before
 * capturing starts.
 */
package app.audio;

import android.media.audiofx.Visualizer;

import java.util.ArrayList;

import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

public final class VisualizerCaptureListener implements Visualizer.OnDataCaptureListener {
    public final AudioVisualizerPlugin plugin;

    @Override
    public final void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        // A null capture is dropped and nothing is sent.
        if (fft == null) {
            return;
        }
        ArrayList magnitudes = new ArrayList();
        int length = fft.length;
        IntProgression indices = length <= Integer.MIN_VALUE ? IntRange.Companion.getEMPTY() : new IntRange(0, length - 1);
        Intrinsics.checkNotNullParameter(indices, "<this>");
        // Walk the capture in (real, imaginary) pairs
        IntProgression pairStarts = new IntProgression(indices.getFirst(), indices.getLast(), indices.getStep() > 0 ? 2 : -2);
        int first = indices.getFirst();
        int last = pairStarts.getLast();
        int step = pairStarts.getStep();
        if (step > 0 && first <= last) {
            int index = first;
            while (true) {
                double real = fft[index];
                double imaginary = fft[index + 1];
                // The magnitude is the length of the pair as a vector: bytes 3 and -4 give sqrt(9
                // + 16) = 5.0.
                magnitudes.add(Double.valueOf(Math.sqrt((imaginary * imaginary) + (real * real))));
                if (index == last) break;
                index += step;
            }
        } else if (step < 0 && last <= first) {
            while (true) {
                double real = fft[first];
                double imaginary = fft[first + 1];
                magnitudes.add(Double.valueOf(Math.sqrt((imaginary * imaginary) + (real * real))));
                if (first == last) break;
                first += step;
            }
        }
        MethodChannel pluginChannel = this.plugin.channel;
        if (pluginChannel != null) {
            pluginChannel.invokeMethod("onFftData", magnitudes, null);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            throw null;
        }
    }

    @Override
    public final void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        if (waveform == null) {
            return;
        }
        // Each sample keeps its signed Java byte value, so entries range from -128 to 127.
        ArrayList samples = new ArrayList(waveform.length);
        for (byte sample : waveform) {
            samples.add(Double.valueOf(sample));
        }
        MethodChannel pluginChannel = this.plugin.channel;
        if (pluginChannel != null) {
            // The list has exactly as many entries as the capture had bytes.
            pluginChannel.invokeMethod("onWaveformData", samples, null);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            throw null;
        }
    }

    public VisualizerCaptureListener(AudioVisualizerPlugin plugin) {
        this.plugin = plugin;
    }
}
