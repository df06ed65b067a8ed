package app.audio;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.BinaryMessenger;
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

/**
 * Handles channel "system_ui_plugin" and changes the status bar of the attached activity. activity
 * is null between detach and reattach, and calls made then fail with NO_ACTIVITY.
 */
public final class SystemUiPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware {
    public MethodChannel channel;
    public HostActivity activity;

    public static void setLightStatusBar(HostActivity hostActivity) {
        Window window = hostActivity.getWindow();
        // API 30 and up go through WindowInsetsController, and a null controller leaves the
        // appearance as it is. Older levels OR a bit into the decor view's flags, keeping the
        // other bits.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController insetsController = window.getInsetsController();
            if (insetsController != null) {
                AppearanceHelper.setLightAppearance(insetsController);
                return;
            }
            return;
        }
        window.getDecorView().setSystemUiVisibility(hostActivity.getWindow().getDecorView().getSystemUiVisibility() | 8192);
    }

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
        // -8193 is the bitwise complement of 8192. This clears exactly the bit setLightStatusBar
        // sets and keeps the rest.
        window.getDecorView().setSystemUiVisibility(hostActivity.getWindow().getDecorView().getSystemUiVisibility() & (-8193));
    }

    @Override
    public final void onAttachedToActivity(ActivityPluginBinding activityPluginBinding) {
        Intrinsics.checkNotNullParameter(activityPluginBinding, "binding");
        this.activity = (HostActivity) activityPluginBinding.getActivity();
    }

    @Override
    public final void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "binding");
        MethodChannel pluginChannel = new MethodChannel((BinaryMessenger) flutterPluginBinding.getBinaryMessenger(), "system_ui_plugin");
        this.channel = pluginChannel;
        pluginChannel.setMethodCallHandler(this);
    }

    /**
     * The activity is dropped across a config change until onReattachedToActivityForConfigChanges
     * supplies the new one.
     */
    @Override
    public final void onDetachedFromActivityForConfigChanges() {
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
            // Only the handler is unregistered; the channel field is kept. An engine detach
            // without a prior attach fails hard.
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
        String str = methodCall.method;
        if (str != null) {
            // Default for setStatusBarColor when "color" is absent. It is the same value
            // statusBarBlack uses.
            int i = -16777216;
            Window window = hostActivity.getWindow();
            switch (str) {
                case "showStatusBar":
                    if (Build.VERSION.SDK_INT >= 30) {
                        WindowInsetsController insetsController = window.getInsetsController();
                        if (insetsController != null) {
                            insetsController.show(WindowInsets.Type.statusBars());
                        }
                    } else {
                        // Below API 30, showing works by clearing window flag 1024 and the decor
                        // view flags that hideStatusBar sets, rather than through a controller.
                        window.clearFlags(1024);
                        View decorView = window.getDecorView();
                        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~5380);
                    }
                    methodResult.success(null);
                    return;
                case "setStatusBarColor":
                    Integer num = (Integer) methodCall.argument("color");
                    if (num != null) {
                        i = num.intValue();
                    }
                    window.setStatusBarColor(i);
                    methodResult.success(null);
                    return;
                case "hideStatusBar":
                    int i2 = Build.VERSION.SDK_INT;
                    int i3 = 1792;
                    // On API 35 and up, and on 30 to 34, a WindowHelper step runs first. Then
                    // status bars are hidden and the controller behavior is set. Below 30 the
                    // decor view flags are replaced outright with 5380, dropping any other bits.
                    if (i2 >= 30) {
                        if (i2 >= 35) {
                            WindowHelper.applyApi35(window);
                        } else {
                            if (i2 >= 30) {
                                WindowHelper.applyApi30(window);
                            } else {
                                View decorView = window.getDecorView();
                                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | i3);
                            }
                        }
                        WindowInsetsController insetsController2 = window.getInsetsController();
                        if (insetsController2 != null) {
                            insetsController2.hide(WindowInsets.Type.statusBars());
                        }
                        if (insetsController2 != null) {
                            InsetsHelper.setBehavior(insetsController2);
                        }
                    } else {
                        hostActivity.getWindow().getDecorView().setSystemUiVisibility(5380);
                    }
                    methodResult.success(null);
                    return;
                // Returns a boolean. getAndroidSDK returns the level as an integer.
                case "isAndroid11OrAbove":
                    methodResult.success(Build.VERSION.SDK_INT >= 30);
                    return;
                case "getAndroidSDK":
                    methodResult.success(Build.VERSION.SDK_INT);
                    return;
                // Background color and light appearance are set together: black pairs with the
                // light bit cleared, white with it set.
                case "statusBarBlack":
                    window.setStatusBarColor(-16777216);
                    clearLightStatusBar(hostActivity);
                    methodResult.success(null);
                    return;
                case "statusBarWhite":
                    window.setStatusBarColor(-1);
                    setLightStatusBar(hostActivity);
                    methodResult.success(null);
                    return;
                // These two change only the light appearance, never the color.
                case "statusBarTextDark":
                    setLightStatusBar(hostActivity);
                    methodResult.success(null);
                    return;
                case "statusBarTextLight":
                    clearLightStatusBar(hostActivity);
                    methodResult.success(null);
                    return;
            }
        }
        // Reached for unknown method names and for a null method name.
        methodResult.notImplemented();
    }
}
