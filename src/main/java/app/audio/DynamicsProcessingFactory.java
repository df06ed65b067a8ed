/*
 * Builds the parts of an Android DynamicsProcessing effect with fixed settings; clear, release and
 * reset are empty.
 */
package app.audio;

import android.media.audiofx.DynamicsProcessing;

public abstract class DynamicsProcessingFactory {
    public static void clear() {
    }

    public static DynamicsProcessing.Config.Builder createConfigBuilder() {
        // Two channels, with a 10-band pre-EQ, a 3-band multiband compressor, a 10-band post-EQ
        // and a limiter all in use; createEq and createMbc match these band counts.
        return new DynamicsProcessing.Config.Builder(0, 2, true, 10, true, 3, true, 10, true);
    }

    public static DynamicsProcessing.Eq createEq() {
        return new DynamicsProcessing.Eq(true, true, 10);
    }

    public static DynamicsProcessing.EqBand createEqBand(float f) {
        return new DynamicsProcessing.EqBand(true, f, 0.0f);
    }

    public static DynamicsProcessing.Limiter createLimiter() {
        // Limiter in use and enabled, link group 0, 1 ms attack, 60 ms release, ratio 10,
        // threshold -2 dB and post gain 0 dB.
        return new DynamicsProcessing.Limiter(true, true, 0, 1.0f, 60.0f, 10.0f, -2.0f, 0.0f);
    }

    public static DynamicsProcessing.Mbc createMbc() {
        return new DynamicsProcessing.Mbc(true, true, 3);
    }

    public static void release() {
    }

    public static void reset() {
    }

    public static void setLimiterAllChannels(DynamicsProcessing.Config.Builder builder, DynamicsProcessing.Limiter limiter) {
        builder.setLimiterAllChannelsTo(limiter);
    }

    public static void setMbcAllChannels(DynamicsProcessing.Config.Builder builder, DynamicsProcessing.Mbc mbc) {
        builder.setMbcAllChannelsTo(mbc);
    }

    public static void setPostEqAllChannels(DynamicsProcessing.Config.Builder builder, DynamicsProcessing.Eq eq) {
        builder.setPostEqAllChannelsTo(eq);
    }

    public static DynamicsProcessing createDynamicsProcessing(int i, DynamicsProcessing.Config config) {
        // Priority 0, attached to audio session i.
        return new DynamicsProcessing(0, i, config);
    }
}
