/*
 * Process-wide slots for Android audio effects, plus a percent-to-range helper.
 */
package app.effects;

import android.media.audiofx.BassBoost;
import android.media.audiofx.EnvironmentalReverb;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

/**
 * The audio effects that AudioEffectsPlugin shares across its calls; a null holder has no effect.
 */
public final class EffectHolder {
    public static Equalizer equalizer;
    public static Virtualizer virtualizer;
    public static BassBoost bassBoost;
    public static LoudnessEnhancer loudnessEnhancer;
    public static PresetReverb presetReverb;
    public static EnvironmentalReverb environmentalReverb;

    /** Scales a gain given in percent (0..100) to 0..max. */
    public static int scaleGain(int gain, int max) {
        // Integer math, multiply first: gain 50 with max 1000 gives 500; gain 33 with max 10 gives
        // 330 / 100 = 3, with the remainder dropped.
        return gain * max / 100;
    }
}
