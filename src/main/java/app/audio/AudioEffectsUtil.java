/*
 * Static helpers that switch on one EQ band or a whole DynamicsProcessing effect; clear, release
 * and reset have empty bodies and do nothing.
 */
package app.audio;

import android.media.audiofx.DynamicsProcessing;

public abstract class AudioEffectsUtil {
    public static void clear() {
    }

    public static void enableBand(DynamicsProcessing.EqBand eqBand) {
        eqBand.setEnabled(true);
    }

    public static void release() {
    }

    public static void reset() {
    }

    public static void setProcessingEnabled(DynamicsProcessing dynamicsProcessing, boolean z) {
        dynamicsProcessing.setEnabled(z);
    }
}
