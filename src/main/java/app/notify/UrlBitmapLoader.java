package app.notify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Downloads the bitmap at the given url and stores it on the helper.
 */
public final class UrlBitmapLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String url;
    public final NotificationHelper owner;

    public UrlBitmapLoader(String url, NotificationHelper owner, Continuation continuation) {
        super(2, continuation);
        this.url = url;
        this.owner = owner;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each run gets a fresh instance with the same url and owner.
        return new UrlBitmapLoader(this.url, this.owner, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((UrlBitmapLoader) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows when the coroutine is resumed with a failure.
        ResultKt.throwOnFailure(result);
        try {
            // This blocks on network I/O for the whole download.
            URLConnection connection = new URL(this.url).openConnection();
            connection.connect();
            Bitmap bitmap;
            // decodeStream yields null for undecodable data, and that null is stored on the helper
            // as well. The stream is closed after decoding, which frees the connection.
            try (InputStream inputStream = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
            NotificationHelper helper = this.owner;
            helper.artworkBitmap = bitmap;
            return bitmap;
        } catch (Exception e) {
            // Any failure is printed and returns null, leaving artworkBitmap unchanged.
            e.printStackTrace();
            return null;
        }
    }
}
