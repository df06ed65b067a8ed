/*
 * Flutter plugin on the "system_ui_plugin" channel that shows, hides and colours the host
 * activity's status bar. Attaching to the engine creates the channel. The activity callbacks keep
 * the activity field current across configuration changes. onMethodCall answers each request
 * against that field and returns NO_ACTIVITY while it is null. Requests use the
 * WindowInsetsController on API 30 and later, and the older system UI visibility flags below it.
 */
package app.audio;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import insets.InsetsHelper;
import insets.WindowHelper;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import host.HostActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import kotlin.jvm.internal.Intrinsics;
import appearance.AppearanceHelper;

public final class SystemUiPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware {
    public MethodChannel channel;
    public HostActivity activity;

    /**
     * Turns on the light status bar appearance, meaning dark icons. On API 30 and up, a null
     * insets controller makes this a silent no-op; below that the flag is ORed in, so other
     * visibility bits are kept.
     */
    public static void setLightStatusBar(HostActivity hostActivity) {
        Window window = hostActivity.getWindow();
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController insetsController = window.getInsetsController();
            if (insetsController != null) {
                AppearanceHelper.setLightAppearance(insetsController);
                return;
            }
            return;
        }
        window.getDecorView().setSystemUiVisibility(hostActivity.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Reverse of setLightStatusBar; on API 30 and up it clears the appearance through the
     * controller, and again does nothing if the controller is null.
     */
    public static void clearLightStatusBar(HostActivity hostActivity) {
        Window window = hostActivity.getWindow();
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController insetsController = window.getInsetsController();
            if (insetsController != null) {
                AppearanceHelper.clearLightAppearance(insetsController);
                return;
            }
            return;
        }
        // This clears exactly the bit setLightStatusBar sets and keeps the rest.
        window.getDecorView().setSystemUiVisibility(hostActivity.getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    public final void onAttachedToActivity(ActivityPluginBinding activityPluginBinding) {
        Intrinsics.checkNotNullParameter(activityPluginBinding, "binding");
        // The cast throws ClassCastException if the plugin is attached to an activity that is not
        // a HostActivity.
        this.activity = (HostActivity) activityPluginBinding.getActivity();
    }

    @Override
    public final void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "binding");
        MethodChannel pluginChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "system_ui_plugin");
        this.channel = pluginChannel;
        pluginChannel.setMethodCallHandler(this);
    }

    @Override
    public final void onDetachedFromActivityForConfigChanges() {
        // Dropping the reference during a configuration change keeps the old activity from being
        // used; calls that arrive before reattachment get NO_ACTIVITY.
        this.activity = null;
    }

    @Override
    public final void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityPluginBinding) {
        Intrinsics.checkNotNullParameter(activityPluginBinding, "binding");
        this.activity = (HostActivity) activityPluginBinding.getActivity();
    }

    @Override
    public final void onDetachedFromActivity() {
        this.activity = null;
    }

    @Override
    public final void onDetachedFromEngine(FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "binding");
        MethodChannel pluginChannel = this.channel;
        if (pluginChannel != null) {
            // Only the handler is removed; the activity field is left to the activity callbacks.
            pluginChannel.setMethodCallHandler(null);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            throw null;
        }
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, Result methodResult) {
        Intrinsics.checkNotNullParameter(methodCall, "call");
        HostActivity hostActivity = this.activity;
        if (hostActivity == null) {
            methodResult.error("NO_ACTIVITY", "Activity not attached", null);
            return;
        }
        String method = methodCall.method;
        // A null method name skips the switch and gets notImplemented.
        if (method != null) {
            // Black is the fallback colour for setStatusBarColor when no color argument is sent.
            int color = Color.BLACK;
            Window window = hostActivity.getWindow();
            switch (method) {
                case "showStatusBar":
                    if (Build.VERSION.SDK_INT >= 30) {
                        WindowInsetsController insetsController = window.getInsetsController();
                        // Without a controller the call still reports success, although nothing
                        // changed.
                        if (insetsController != null) {
                            insetsController.show(WindowInsets.Type.statusBars());
                        }
                    } else {
                        // Below API 30, showing works by clearing the window's FLAG_FULLSCREEN and
                        // the decor view flags that hideStatusBar sets, rather than through a
                        // controller.
                        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        View decorView = window.getDecorView();
                        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~5380);
                    }
                    methodResult.success(null);
                    return;
                case "setStatusBarColor":
                    // The value is an ARGB colour int, for example 0xFF000000 for opaque black.
                    Integer colorArg = methodCall.argument("color");
                    if (colorArg != null) {
                        color = colorArg.intValue();
                    }
                    window.setStatusBarColor(color);
                    methodResult.success(null);
                    return;
                case "hideStatusBar":
                    int sdkInt = Build.VERSION.SDK_INT;
                    int layoutFlags = 1792;
                    if (sdkInt >= 30) {
                        // API 35 and later use applyApi35, and API 30 to 34 use applyApi30; both
                        // paths then hide the status bars through the controller.
                        if (sdkInt >= 35) {
                            WindowHelper.applyApi35(window);
                        } else {
                            if (sdkInt >= 30) {
                                WindowHelper.applyApi30(window);
                            } else {
                                View decorView = window.getDecorView();
                                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | layoutFlags);
                            }
                        }
                        WindowInsetsController insetsController = window.getInsetsController();
                        if (insetsController != null) {
                            insetsController.hide(WindowInsets.Type.statusBars());
                        }
                        if (insetsController != null) {
                            // setBehavior runs after the hide, on the same controller; a null
                            // controller skips both steps but still reports success.
                            InsetsHelper.setBehavior(insetsController);
                        }
                    } else {
                        // Below API 30 this replaces the whole visibility value with 5380 rather
                        // than ORing it in, so any other flags are dropped; showStatusBar clears
                        // the same bits.
                        hostActivity.getWindow().getDecorView().setSystemUiVisibility(5380);
                    }
                    methodResult.success(null);
                    return;
                case "isAndroid11OrAbove":
                    // API 30 is Android 11, which is where the name comes from.
                    methodResult.success(Build.VERSION.SDK_INT >= 30);
                    return;
                case "getAndroidSDK":
                    // Returns the raw API level, for example 34.
                    methodResult.success(Build.VERSION.SDK_INT);
                    return;
                case "statusBarBlack":
                    // Black background with the light appearance cleared, so the icons turn light.
                    window.setStatusBarColor(Color.BLACK);
                    clearLightStatusBar(hostActivity);
                    methodResult.success(null);
                    return;
                case "statusBarWhite":
                    // White background with the light appearance set, which gives dark icons.
                    window.setStatusBarColor(Color.WHITE);
                    setLightStatusBar(hostActivity);
                    methodResult.success(null);
                    return;
                case "statusBarTextDark":
                    // Only the icon appearance changes; the background colour is left as it is.
                    setLightStatusBar(hostActivity);
                    methodResult.success(null);
                    return;
                case "statusBarTextLight":
                    clearLightStatusBar(hostActivity);
                    methodResult.success(null);
                    return;
            }
        }
        methodResult.notImplemented();
    }
}
