/*
 * Click handler for the overlay's playback buttons: each click forwards one event over the
 * LyricsOverlayPlugin's method channel so Dart can act on it.
 */
package app.audio;

import android.view.View;

import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Intrinsics;

public final class ControlClickListener implements View.OnClickListener {
    /**
     * Chooses the event: 0 sends onPrevClicked, 1 sends onPlayPauseClicked, and any other value,
     * not just 2, sends onNextClicked.
     */
    public final int index;
    /**
     * Only its channel field is read, and only at click time, so the channel must be set before
     * any button is tapped.
     */
    public final LyricsOverlayPlugin panel;

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                MethodChannel pluginChannel = this.panel.channel;
                if (pluginChannel != null) {
                    // A null result callback means any reply or error from Dart is ignored.
                    pluginChannel.invokeMethod("onPrevClicked", null, null);
                    return;
                } else {
                    // A missing channel is a hard failure. The throw only runs if
                    // throwUninitializedPropertyAccessException returns.
                    Intrinsics.throwUninitializedPropertyAccessException("channel");
                    throw null;
                }
            case 1:
                MethodChannel pluginChannel2 = this.panel.channel;
                if (pluginChannel2 != null) {
                    pluginChannel2.invokeMethod("onPlayPauseClicked", null, null);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("channel");
                    throw null;
                }
            default:
                MethodChannel pluginChannel3 = this.panel.channel;
                if (pluginChannel3 != null) {
                    pluginChannel3.invokeMethod("onNextClicked", null, null);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("channel");
                    throw null;
                }
        }
    }

    public ControlClickListener(LyricsOverlayPlugin lyricsOverlayPlugin, int index) {
        this.index = index;
        this.panel = lyricsOverlayPlugin;
    }
}
