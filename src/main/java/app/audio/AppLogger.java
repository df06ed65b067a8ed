package app.audio;

import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import files.EffectHolder;
import lazy.Lazy;
import internal.Checks;
import unnamed.LogFileSupplier;

/**
 * Appends timestamped lines to a log file that is resolved lazily on first write.
 */
public final class AppLogger {
    public static final AppLogger INSTANCE = new AppLogger();

    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    public static final Lazy logFile = new Lazy(new LogFileSupplier(2));

    /**
     * Synchronized on the instance, so calls through INSTANCE append one whole line at a time.
     */
    public final synchronized void log(String str) {
        Checks.checkParam(str, "message");
        try {
            EffectHolder.appendText((File) logFile.getValue(), "[" + timestampFormat.format(new Date()) + "] " + str + "\n");
        } catch (Exception e) {
            Log.e("AudioEffects", "Write log failed", e);
        }
    }
}
