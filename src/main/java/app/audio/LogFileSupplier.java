/*
 * Gives the log file's location as a Kotlin Function0, resolved afresh on each invoke. The file is
 * only named, not created.
 */
package app.audio;

import java.io.File;

import kotlin.jvm.functions.Function0;

/**
 * Resolves AppLogger's log file. Android points java.io.tmpdir at the app's cache folder.
 */
public final class LogFileSupplier implements Function0<File> {
    @Override
    public final File invoke() {
        return new File(System.getProperty("java.io.tmpdir"), "audio_effects.log");
    }
}
