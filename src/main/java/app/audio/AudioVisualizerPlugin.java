/*
 * Flutter plugin on the "audio_visualizer" channel that starts and stops an Android Visualizer on
 * an audio session. onAttachedToEngine must run first to create the channel. Start and stop calls
 * from Dart then replace or release the single visualizer field. VisualizerCaptureListener pushes
 * waveform and FFT data back over the same channel until a stop or a detach releases the
 * visualizer.
 */
package app.audio;

import android.media.audiofx.Visualizer;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import kotlin.jvm.internal.Intrinsics;

public final class AudioVisualizerPlugin implements FlutterPlugin, MethodCallHandler {
    public MethodChannel channel;
    public Visualizer visualizer;

    @Override
    public final void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "binding");
        MethodChannel pluginChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "audio_visualizer");
        this.channel = pluginChannel;
        pluginChannel.setMethodCallHandler(this);
    }

    @Override
    public final void onDetachedFromEngine(FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "binding");
        // Releasing here frees the native effect even when Dart never called stopVisualizer.
        Visualizer visualizer = this.visualizer;
        if (visualizer != null) {
            visualizer.release();
        }
        this.visualizer = null;
        MethodChannel pluginChannel = this.channel;
        if (pluginChannel != null) {
            pluginChannel.setMethodCallHandler(null);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            throw null;
        }
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, Result methodResult) {
        Intrinsics.checkNotNullParameter(methodCall, "call");
        String method = methodCall.method;
        if (Intrinsics.areEqual(method, "startVisualizer")) {
            Integer sessionArg = methodCall.argument("audioSessionId");
            // A missing audioSessionId argument falls back to session 1.
            int audioSessionId = sessionArg != null ? sessionArg.intValue() : 1;
            // Only one Visualizer is kept: the previous one is released before the new one is
            // built, so repeated starts do not pile up effects.
            Visualizer visualizer = this.visualizer;
            if (visualizer != null) {
                visualizer.release();
            }
            Visualizer newVisualizer = new Visualizer(audioSessionId);
            // Uses the largest capture size the device allows, which is the second element of the
            // size range.
            newVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            // Asks for both waveform and FFT callbacks at half the maximum rate. The rate is in
            // milliHertz, so a maximum of 20000 gives 10000, which is ten captures a second.
            newVisualizer.setDataCaptureListener(new VisualizerCaptureListener(this), Visualizer.getMaxCaptureRate() / 2, true, true);
            newVisualizer.setEnabled(true);
            this.visualizer = newVisualizer;
            methodResult.success(null);
        } else if (Intrinsics.areEqual(method, "stopVisualizer")) {
            Visualizer visualizer = this.visualizer;
            if (visualizer != null) {
                visualizer.release();
            }
            this.visualizer = null;
            methodResult.success(null);
        } else {
            methodResult.notImplemented();
        }
    }
}
