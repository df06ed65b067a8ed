/*
 * Lets the user drag the lyrics overlay window up and down, and switches between a collapsed and
 * an expanded view on release. The Ref holders are shared mutable cells. ACTION_DOWN stores the
 * window position and the raw touch point in them. Each ACTION_MOVE then offsets the window from
 * those saved values through the plugin's overlayParams and windowManager.
 */
package app.audio;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.FloatRef;
import kotlin.jvm.internal.Ref.IntRef;

public final class DragTouchListener implements View.OnTouchListener {
    public final IntRef initialWindowX;
    public final LyricsOverlayPlugin panel;
    public final IntRef initialWindowY;
    public final FloatRef initialTouchX;
    public final FloatRef initialTouchY;
    /**
     * Limit on how far the window may go above y 0: moves clamp y so it is never less than -minY.
     */
    public final int minY;
    public final View collapsedView;
    public final LinearLayout expandedView;

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        LyricsOverlayPlugin lyricsOverlayPlugin = this.panel;
        IntRef intRef = this.initialWindowY;
        FloatRef floatRef = this.initialTouchY;
        // ACTION_DOWN records the start, ACTION_MOVE moves the window, and ACTION_UP settles which
        // view shows. Every other action returns false and is left unhandled.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action != MotionEvent.ACTION_MOVE) {
                    return false;
                }
                // Vertical drag only, never moved above -minY
                int newY = intRef.element + (int) (motionEvent.getRawY() - floatRef.element);
                // Example: the window is at y 100 when touched at raw y 500, so a finger at 450
                // gives y 50; with minY 80, a finger at 200 would give -200, which is clamped to
                // -80.
                int clampedY = newY < (-this.minY) ? -this.minY : newY;
                WindowManager.LayoutParams layoutParams = lyricsOverlayPlugin.overlayParams;
                // checkNotNull throws if the overlay params are null when a move arrives.
                Intrinsics.checkNotNull(layoutParams);
                layoutParams.x = 0;
                WindowManager.LayoutParams layoutParams2 = lyricsOverlayPlugin.overlayParams;
                Intrinsics.checkNotNull(layoutParams2);
                layoutParams2.y = clampedY;
                ViewManager viewManager = lyricsOverlayPlugin.windowManager;
                // With no window manager the params still change, but the window itself does not
                // move on screen.
                if (viewManager != null) {
                    viewManager.updateViewLayout(lyricsOverlayPlugin.overlayView, lyricsOverlayPlugin.overlayParams);
                }
                return true;
            }
            WindowManager.LayoutParams layoutParams3 = lyricsOverlayPlugin.overlayParams;
            Intrinsics.checkNotNull(layoutParams3);
            // A release at negative y shows collapsedView and hides expandedView; any other
            // release shows expandedView again.
            if (layoutParams3.y < 0) {
                this.collapsedView.setVisibility(View.VISIBLE);
                this.expandedView.setVisibility(View.GONE);
                return true;
            }
            this.collapsedView.setVisibility(View.GONE);
            this.expandedView.setVisibility(View.VISIBLE);
            return true;
        }
        WindowManager.LayoutParams layoutParams4 = lyricsOverlayPlugin.overlayParams;
        Intrinsics.checkNotNull(layoutParams4);
        // Returning true from ACTION_DOWN is what makes the view receive the MOVE and UP events
        // that follow.
        this.initialWindowX.element = layoutParams4.x;
        WindowManager.LayoutParams layoutParams5 = lyricsOverlayPlugin.overlayParams;
        Intrinsics.checkNotNull(layoutParams5);
        intRef.element = layoutParams5.y;
        this.initialTouchX.element = motionEvent.getRawX();
        floatRef.element = motionEvent.getRawY();
        return true;
    }

    public DragTouchListener(IntRef initialWindowX, LyricsOverlayPlugin panel, IntRef initialWindowY, FloatRef initialTouchX, FloatRef initialTouchY, int minY, View collapsedView, LinearLayout expandedView) {
        this.initialWindowX = initialWindowX;
        this.panel = panel;
        this.initialWindowY = initialWindowY;
        this.initialTouchX = initialTouchX;
        this.initialTouchY = initialTouchY;
        this.minY = minY;
        this.collapsedView = collapsedView;
        this.expandedView = expandedView;
    }
}
