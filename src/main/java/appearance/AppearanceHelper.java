/*
 * Turns dark status bar icons on or off through WindowInsetsController on API 30 and later.
 */
package appearance;

import android.view.WindowInsetsController;

/**
 * API 30+: the light status bar appearance (dark icons and text), the counterpart of flag 8192.
 */
public final class AppearanceHelper {
    public static void setLightAppearance(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void clearLightAppearance(WindowInsetsController controller) {
        // The mask limits the change to that one bit, so the value 0 clears it and other
        // appearance bits stay.
        controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }
}
