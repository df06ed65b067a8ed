/*
 * Decodes a bundled drawable resource from the helper's context into a Bitmap on each invocation,
 * yielding null if decoding fails.
 */
package app.notify;

import android.graphics.BitmapFactory;

import kotlin.jvm.functions.Function0;

public final class ResourceBitmapLoader implements Function0<Object> {
    public final NotificationHelper owner;

    public ResourceBitmapLoader(NotificationHelper owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        return BitmapFactory.decodeResource(owner.context.getResources(), 2131165278);
    }
}
