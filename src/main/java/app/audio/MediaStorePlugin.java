/*
 * Answers "getDeviceMusic" on the "mediastore_plugin" channel by launching a
 * LoadDeviceMusicContinuation on the IO dispatcher. The launch receives this plugin, a sort order,
 * a minimum size in bytes and the caller's reply. Any other method gets notImplemented.
 */
package app.audio;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class MediaStorePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Application context taken from the binding on attach; the loader coroutine receives this
     * plugin along with it.
     */
    public Context context;
    public MethodChannel methodChannel;

    @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        this.context = flutterPluginBinding.getApplicationContext();
        MethodChannel channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "mediastore_plugin");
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
        if (Intrinsics.areEqual(call.method, "getDeviceMusic")) {
            Integer minSize = call.argument("minSize");
            // minSize arrives in kilobytes and is scaled to bytes, so 500 becomes 512000; a
            // missing value gives 0.
            int minSizeBytes = (minSize != null ? minSize.intValue() : 0) * 1024;
            String sortOrder = call.argument("sortOrder");
            if (sortOrder == null) {
                // Without a sortOrder from Dart, the loader is given "title_key".
                sortOrder = "title_key";
            }
            // Each call creates a fresh scope on the IO dispatcher and keeps no handle to it.
            // onMethodCall returns at once and leaves the reply to the coroutine it passed it to.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadDeviceMusicContinuation(this, sortOrder, minSizeBytes, result, null));
            return;
        }
        result.notImplemented();
    }
}
