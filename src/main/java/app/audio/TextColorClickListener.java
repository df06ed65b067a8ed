/*
 * Click handler that sets one TextView's text colour to a colour fixed when the listener is built,
 * and does the same on every click.
 */
package app.audio;

import android.view.View;
import android.widget.TextView;

public final class TextColorClickListener implements View.OnClickListener {
    public final TextView textView;
    public final int color;

    public TextColorClickListener(TextView textView, int color) {
        this.textView = textView;
        this.color = color;
    }

    @Override
    public final void onClick(View view) {
        this.textView.setTextColor(this.color);
    }
}
