/*
 * Switches the given insets controller so hidden system bars are revealed transiently by a swipe;
 * the controller must not be null.
 */
package insets;

import android.view.WindowInsetsController;

/**
 * API 30+: hidden system bars come back for a while on a swipe.
 */
public final class InsetsHelper {
    public static void setBehavior(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
