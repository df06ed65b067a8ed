/*
 * Click handler for the overlay's text size buttons; it steps the plugin's shared textSize and
 * applies it to one TextView in sp.
 */
package app.audio;

import android.view.View;
import android.widget.TextView;

public final class TextSizeClickListener implements View.OnClickListener {
    /**
     * 0 grows the size by 1 and any other value shrinks it by 1, so 16 becomes 17 or 15. No bound
     * is applied here, so repeated shrinking can reach zero or below.
     */
    public final int index;
    public final LyricsOverlayPlugin panel;
    public final TextView textView;

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                LyricsOverlayPlugin lyricsOverlayPlugin = this.panel;
                float grown = lyricsOverlayPlugin.textSize + 1;
                lyricsOverlayPlugin.textSize = grown;
                this.textView.setTextSize(grown);
                return;
            default:
                LyricsOverlayPlugin lyricsOverlayPlugin2 = this.panel;
                float shrunk = lyricsOverlayPlugin2.textSize - 1;
                lyricsOverlayPlugin2.textSize = shrunk;
                this.textView.setTextSize(shrunk);
                return;
        }
    }

    public TextSizeClickListener(LyricsOverlayPlugin lyricsOverlayPlugin, TextView textView, int index) {
        this.index = index;
        this.panel = lyricsOverlayPlugin;
        this.textView = textView;
    }
}
