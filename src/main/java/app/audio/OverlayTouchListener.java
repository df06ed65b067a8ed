/*
 * Lets the user drag a floating overlay window and tap it to show or hide a panel. Touch-down
 * stores the window and finger start positions in caller-supplied Ref holders, which carry them
 * across events. Each move past a 5-pixel threshold repositions the window from those starts.
 * Release toggles the panel only when no such move happened, then sets the indicator's visibility
 * from the final y.
 */
package app.audio;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Ref;

public final class OverlayTouchListener implements View.OnTouchListener {
    public final int index;
    public final Ref.IntRef startX, startY;
    public final LyricsOverlayPlugin windowHolder;
    public final Ref.FloatRef touchX, touchY;
    public final Ref.BooleanRef dragged;
    /**
     * Upward drag limit in pixels: a move never sets y below -maxUpward.
     */
    public final int maxUpward;
    public final LinearLayout panel;
    public final View toggleView;

    public OverlayTouchListener(Ref.IntRef startX, LyricsOverlayPlugin windowHolder, Ref.IntRef startY, Ref.FloatRef touchX, Ref.FloatRef touchY, Ref.BooleanRef dragged, int maxUpward, LinearLayout panel, View toggleView, int index) {
        this.index = index;
        this.startX = startX;
        this.windowHolder = windowHolder;
        this.startY = startY;
        this.touchX = touchX;
        this.touchY = touchY;
        this.dragged = dragged;
        this.maxUpward = maxUpward;
        this.panel = panel;
        this.toggleView = toggleView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                startX.element = windowHolder.overlayParams.x;
                startY.element = windowHolder.overlayParams.y;
                touchX.element = event.getRawX();
                touchY.element = event.getRawY();
                // Each gesture starts as a tap; the flag stays true until a move passes the
                // threshold, which is how release tells a tap from a drag.
                dragged.element = true;
                // Returning true for the down event keeps the rest of the gesture coming to this
                // listener.
                handled = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // Deltas are measured from the down position, not the previous move, so the window
                // is placed relative to where the gesture began.
                float deltaX = event.getRawX() - touchX.element;
                float deltaY = event.getRawY() - touchY.element;

                // Moves of 5 pixels or less on both axes are ignored, so small finger jitter still
                // counts as a tap.
                if (Math.abs(deltaX) > 5 || Math.abs(deltaY) > 5) {
                    // The cast truncates toward zero: startY 0 and deltaY -307.6 give -307, which
                    // maxUpward 200 clamps to -200.
                    int newY = startY.element + (int) deltaY;
                    // Keep the overlay from moving more than maxUpward above its origin
                    if (newY < -maxUpward) newY = -maxUpward;

                    windowHolder.overlayParams.x = startX.element + (int) deltaX;
                    windowHolder.overlayParams.y = newY;

                    // Without a window manager the params still change, but the view's layout is
                    // not updated here.
                    if (windowHolder.windowManager != null) {
                        windowHolder.windowManager.updateViewLayout(windowHolder.overlayView, windowHolder.overlayParams);
                    }

                    dragged.element = false;
                }
                handled = true;
                break;

            case MotionEvent.ACTION_UP:
                // Toggle panel visibility if not dragged
                if (dragged.element) {
                    panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }

                // Show toggle indicator only if y < 0
                if (windowHolder.overlayParams.y < 0) {
                    toggleView.setVisibility(View.VISIBLE);
                } else {
                    toggleView.setVisibility(View.GONE);
                }
                handled = true;
                break;
        }

        // Other actions, such as cancel, return false and leave the stored state unchanged.
        return handled;
    }
}
