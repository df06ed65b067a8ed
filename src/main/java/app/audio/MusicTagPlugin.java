/*
 * Routes three method names on the "music_tag_plugin" channel to coroutines on the IO dispatcher:
 * reading embedded lyrics, scanning an audio file and writing music metadata. Each launch receives
 * the MethodCall and the reply. The scan and write coroutines also receive this plugin, whose
 * application context is set on attach. Any other name, or a null one, gets notImplemented.
 */
package app.audio;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class MusicTagPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public Context context;
    public MethodChannel methodChannel;

    @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // The application context stored here is reachable by the scan and write coroutines
        // through the plugin instance they are given.
        this.context = binding.getApplicationContext();
        MethodChannel channel = new MethodChannel(binding.getBinaryMessenger(), "music_tag_plugin");
        this.methodChannel = channel;
        channel.setMethodCallHandler(this);
    }

    @Override
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        MethodChannel channel = this.methodChannel;
        channel.setMethodCallHandler(null);
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if (method != null) {
            // The switch picks a case by String.hashCode, and each case then checks equals, so a
            // name that only shares a hash falls through to notImplemented.
            switch (method.hashCode()) {
                case -1836906924:
                    if (method.equals("readEmbeddedLyrics")) {
                        // Only the call and the reply are passed; this coroutine is not given the
                        // plugin or its context.
                        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ReadEmbeddedLyricsContinuation(call, result, null));
                        return;
                    }
                    break;
                case 57180277:
                    if (method.equals("scanAudioFile")) {
                        // Returning right after the launch frees the calling thread; from here the
                        // launched coroutine holds the reply.
                        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ScanAudioFileContinuation(call, this, result, null));
                        return;
                    }
                    break;
                case 975811285:
                    if (method.equals("writeMusicMetadata")) {
                        // Receives the plugin as well as the call and reply, like the scan case.
                        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new WriteMusicMetadataContinuation(call, this, result, null));
                        return;
                    }
                    break;
            }
        }
        // Reached for a null name, an unmatched hash, or a hash match whose equals check fails.
        result.notImplemented();
    }
}
