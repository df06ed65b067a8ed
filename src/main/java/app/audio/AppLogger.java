/*
 * Appends timestamped lines to a log file that is created lazily on first use. A failed write is
 * reported to the Android log instead of reaching the caller.
 */
package app.audio;

import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class AppLogger {
    public static final AppLogger INSTANCE = new AppLogger();

    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    public static final Lazy logFile = LazyKt.lazy(new LogFileSupplier());

    /**
     * Calls through INSTANCE are serialized, which also keeps the shared SimpleDateFormat from
     * being used by two threads at once.
     */
    public final synchronized void log(String str) {
        Intrinsics.checkNotNullParameter(str, "message");
        try {
            FilesKt.appendText((File) logFile.getValue(), "[" + timestampFormat.format(new Date()) + "] " + str + "\n", Charsets.UTF_8);
        } catch (Exception e) {
            Log.e("AudioEffects", "Write log failed", e);
        }
    }
}
