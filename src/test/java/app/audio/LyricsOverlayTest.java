/*
 * Exercises the overlay_channel that shows a floating lyrics banner through the window manager. It
 * reads the plugin's overlayView, windowManager and overlayParams fields directly. showOverlay
 * adds the banner once, the update calls change its text and colour, and hideOverlay removes it.
 * Button clicks are sent to Dart as method calls, and touch listeners move the window by editing
 * overlayParams. A short touch on the lyrics is passed on as a click on the left panel.
 */
package app.audio;

import static host.Dart.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;

import host.Dart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class LyricsOverlayTest {
    @Rule
    public final Dart dart = new Dart();
    private final LyricsOverlayPlugin overlay = dart.plugin(LyricsOverlayPlugin.class);

    private Dart.Reply call(String method, Object arguments) {
        return dart.call("overlay_channel", method, arguments);
    }

    private TextView lyrics() {
        return overlay.overlayView.findViewById(R.id.tv_lyrics);
    }

    /**
     * Calls the view's registered touch listener directly with a synthetic event at x, y, skipping
     * normal dispatch, and returns whether the listener consumed it.
     */
    private static boolean touch(View view, int action, float x, float y) {
        return shadowOf(view).getOnTouchListener().onTouch(view, MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void showUpdateAndHideTheBanner() {
        call("showOverlay", null);
        View banner = overlay.overlayView;
        // A second showOverlay reuses the existing banner rather than adding another view.
        call("showOverlay", null);
        assertSame(banner, overlay.overlayView);
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(overlay.windowManager);
        assertTrue(windows.getViews().contains(banner));
        WindowManager.LayoutParams params = overlay.overlayParams;
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
        // The not-focusable flag means the banner never takes key focus from the app below it.
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);

        call("updateLyrics", args("text", "Hello moon"));
        call("updateTitle", args("title", "Moon song"));
        call("updateLyricsColor", args("color", "#FF0000"));
        assertEquals("Hello moon", lyrics().getText().toString());
        assertEquals("Moon song", ((TextView) banner.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Color.RED, lyrics().getCurrentTextColor());
        // Text that is not a parseable colour gives INVALID_COLOR.
        assertEquals("INVALID_COLOR", call("updateLyricsColor", args("color", "moon")).code);

        call("hideOverlay", null);
        assertNull(overlay.overlayView);
        assertFalse(windows.getViews().contains(banner));
    }

    @Test
    public void bannerControls() {
        call("showOverlay", null);
        View banner = overlay.overlayView;
        // Earlier messages are drained here, so sentMethods lists only the three button clicks.
        dart.sent();
        for (int id : new int[] {R.id.btn_close, R.id.btn_prev, R.id.btn_next}) {
            assertFalse(((Button) banner.findViewById(id)).getText().toString().isEmpty());
            banner.findViewById(id).performClick();
        }
        assertEquals(Arrays.asList("overlayClosed", "overlayPrev", "overlayNext"), dart.sentMethods());

        for (int i = 0; i < 20; i++) {
            banner.findViewById(R.id.btn_font_up).performClick();
        }
        // Twenty clicks in either direction are more than the range needs, so the size caps at 48
        // and floors at 12.
        assertEquals(48f, lyrics().getTextSize(), 0f);
        for (int i = 0; i < 20; i++) {
            banner.findViewById(R.id.btn_font_down).performClick();
        }
        assertEquals(12f, lyrics().getTextSize(), 0f);

        int[] swatches = {R.id.color_blue, R.id.color_green, R.id.color_red, R.id.color_yellow, R.id.color_white};
        for (int id : swatches) {
            View swatch = banner.findViewById(id);
            swatch.performClick();
            // Each swatch applies its own background colour to the lyrics text.
            assertEquals(((ColorDrawable) swatch.getBackground()).getColor(), lyrics().getCurrentTextColor());
        }
    }

    @Test
    public void draggingMovesTheWindowAndATapReachesTheLeftPanel() {
        call("showOverlay", null);
        View banner = overlay.overlayView;
        boolean[] panelClicked = {false};
        banner.findViewById(R.id.left_panel).setOnClickListener(v -> panelClicked[0] = true);

        for (View handle : Arrays.<View>asList(lyrics(), banner.findViewById(R.id.drag_handle_area))) {
            // y is reset before each handle, so each drag can be checked from zero.
            overlay.overlayParams.y = 0;
            touch(handle, MotionEvent.ACTION_DOWN, 10, 100);
            touch(handle, MotionEvent.ACTION_MOVE, 90, 160);
            touch(handle, MotionEvent.ACTION_UP, 90, 160);
            // Moving from (10, 100) to (90, 160) changes y by 60 while x stays 0, so these handles
            // move the window only vertically, and a drag does not count as a click.
            assertEquals(Arrays.asList(0, 60), Arrays.asList(overlay.overlayParams.x, overlay.overlayParams.y));
            assertFalse(panelClicked[0]);
        }
        // Moving only 5 pixels is treated as a tap, which is passed on to the left panel's click
        // listener.
        touch(lyrics(), MotionEvent.ACTION_DOWN, 10, 100);
        touch(lyrics(), MotionEvent.ACTION_MOVE, 10, 105);
        touch(lyrics(), MotionEvent.ACTION_UP, 10, 105);
        assertTrue(panelClicked[0]);

        touch(banner, MotionEvent.ACTION_DOWN, 10, 100);
        touch(banner, MotionEvent.ACTION_MOVE, 50, 300);
        // Dragging the banner itself also moves x, by the 40 pixels between 10 and 50, and y ends
        // at 65.
        assertEquals(Arrays.asList(40, 65), Arrays.asList(overlay.overlayParams.x, overlay.overlayParams.y));
    }
}
