/*
 * Makes a window draw edge to edge by turning off decor fitting; the API 35 path does the same and
 * then also lets the window extend into the display cutout.
 */
package insets;

import android.view.Window;
import android.view.WindowManager;

/**
 * API 30+: lays the window out edge to edge, the counterpart of the layout flags 1792.
 */
public final class WindowHelper {
    public static void applyApi30(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    /** On API 35 the window also reaches into the display cutout. */
    public static void applyApi35(Window window) {
        applyApi30(window);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        // setAttributes is the call that pushes the edited attributes back to the window, so it
        // must follow the mode change.
        window.setAttributes(attributes);
    }
}
