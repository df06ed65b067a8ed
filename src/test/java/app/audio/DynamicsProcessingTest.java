/*
 * Checks the dynamics_processing_effects channel, which keeps one DynamicsProcessing per audio
 * session in EffectRegistry. init builds the effect for a session only once, with fixed default
 * bands and limiter, and later calls name the session and change every channel at the same time.
 * releaseEffects removes one session's entry and releaseAllEffects clears them all. A call for a
 * session that has no entry is answered as a quiet success, and an unknown method is reported as
 * not implemented.
 */
package app.audio;

import static host.Dart.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.DynamicsProcessing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Dart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DynamicsProcessingTest {
    @Rule
    public final Dart dart = new Dart();

    private Dart.Reply call(String method, Object arguments) {
        return dart.call("dynamics_processing_effects", method, arguments);
    }

    /**
     * Looks up the holder for a session and returns null when there is none, so release can be
     * checked by asserting null.
     */
    private static DynamicsProcessing effect(int session) {
        DynamicsProcessingHolder holder = (DynamicsProcessingHolder) EffectRegistry.effects.get(session);
        return holder == null ? null : holder.dynamicsProcessing;
    }

    @Test
    public void lifecyclePerSession() {
        assertEquals(35, call("getSdkInt", null).value);
        call("init", args("audioSessionId", 3));
        DynamicsProcessing effect = effect(3);
        List<Float> post = new ArrayList<>();
        for (int band = 0; band < 10; band++) {
            post.add(effect.getPostEqBandByChannelIndex(1, band).getCutoffFrequency());
        }
        // init gives each channel ten post-EQ bands with cutoffs from 31 Hz to 16 kHz, each
        // roughly double the one before.
        assertEquals(Arrays.asList(31f, 62f, 125f, 250f, 500f, 1000f, 2000f, 4000f, 8000f, 16000f), post);
        assertEquals(Arrays.asList(125f, 1000f, 8000f), Arrays.asList(effect.getMbcBandByChannelIndex(0, 0).getCutoffFrequency(),
                effect.getMbcBandByChannelIndex(0, 1).getCutoffFrequency(), effect.getMbcBandByChannelIndex(0, 2).getCutoffFrequency()));
        DynamicsProcessing.Limiter limiter = effect.getLimiterByChannelIndex(0);
        // The limiter defaults are a 1 ms attack, a 60 ms release, a ratio of 10 and a threshold
        // of -2 dB.
        assertEquals(Arrays.asList(1f, 60f, 10f, -2f), Arrays.asList(limiter.getAttackTime(), limiter.getReleaseTime(), limiter.getRatio(), limiter.getThreshold()));
        // A second init for the same session keeps the existing effect.
        call("init", args("audioSessionId", 3));
        assertSame(effect, effect(3));

        call("setDynamicsProcessingEnabled", args("audioSessionId", 3, "enabled", true));
        assertTrue(effect.getEnabled());
        // enableEffects and setDynamicsProcessingEnabled both switch the same effect.
        call("enableEffects", args("audioSessionId", 3, "enable", false));
        assertFalse(effect.getEnabled());

        call("releaseEffects", args("audioSessionId", 3));
        assertNull(effect(3));
        call("init", args("audioSessionId", 3));
        assertNotSame(effect, effect(3));
        // Session 4 is added so that releaseAllEffects is shown clearing more than one entry.
        call("init", args("audioSessionId", 4));
        call("releaseAllEffects", null);
        assertTrue(EffectRegistry.effects.isEmpty());
    }

    @Test
    public void eqBandsAndInputGain() {
        call("init", args("audioSessionId", 3));
        call("setPreEqBandAllChannelsTo", args("audioSessionId", 3, "bandIndex", 4, "gain", 3.0));
        call("setPostEqBandAllChannelsTo", args("audioSessionId", 3, "bandIndex", 0, "gain", -2.5));
        call("setInputGainAllChannelsTo", args("audioSessionId", 3, "gain", 6.0));
        DynamicsProcessing effect = effect(3);
        // The AllChannelsTo setters write to both channels, 0 and 1, so each one is checked.
        for (int channel = 0; channel < 2; channel++) {
            DynamicsProcessing.EqBand pre = effect.getPreEqBandByChannelIndex(channel, 4);
            // Setting the gain also enables the pre-EQ band.
            assertTrue(pre.isEnabled());
            assertEquals(3f, pre.getGain(), 0f);
            DynamicsProcessing.EqBand post = effect.getPostEqBandByChannelIndex(channel, 0);
            // The post-EQ gain changes to -2.5 dB while band 0 keeps its 31 Hz cutoff from init.
            assertEquals(Arrays.asList(-2.5f, 31f), Arrays.asList(post.getGain(), post.getCutoffFrequency()));
            assertEquals(6f, effect.getInputGainByChannelIndex(channel), 0f);
        }
    }

    @Test
    public void mbcAndLimiter() {
        call("init", args("audioSessionId", 3));
        call("setMbcEnabled", args("audioSessionId", 3, "enabled", false));
        DynamicsProcessing effect = effect(3);
        assertFalse(effect.getMbcByChannelIndex(1).isEnabled());
        call("setMbcBandAllChannelsTo", args("audioSessionId", 3, "bandIndex", 2, "enabled", true, "threshold", -20.0, "ratio", 4.0));
        DynamicsProcessing.MbcBand band = effect.getMbcBandByChannelIndex(1, 2);
        assertTrue(band.isEnabled());
        // The threshold and ratio change, but band 2 keeps its 8000 Hz cutoff, so only the given
        // fields are replaced.
        assertEquals(Arrays.asList(-20f, 4f, 8000f), Arrays.asList(band.getThreshold(), band.getRatio(), band.getCutoffFrequency()));
        call("setLimiterAllChannelsTo", args("audioSessionId", 3, "linkGroup", 2, "threshold", -6.0, "postGain", 1.5));
        DynamicsProcessing.Limiter limiter = effect.getLimiterByChannelIndex(1);
        assertTrue(limiter.isEnabled());
        assertEquals(2, limiter.getLinkGroup());
        // The attack time stays at 1 ms from init, which shows the limiter setter keeps the fields
        // it is not given; the limiter is also enabled.
        assertEquals(Arrays.asList(-6f, 1.5f, 1f), Arrays.asList(limiter.getThreshold(), limiter.getPostGain(), limiter.getAttackTime()));
    }

    @Test
    public void aSessionWithoutAnEffectIsQuietAndUnknownMethodsAreNotImplemented() {
        // Session 99 was never initialised, so the setter succeeds without creating an effect.
        Dart.Reply reply = call("setInputGainAllChannelsTo", args("audioSessionId", 99, "gain", 6.0));
        assertTrue(reply.done);
        assertNull(reply.code);
        assertNull(effect(99));
        // Methods the channel does not handle reply notImplemented instead of an error code.
        assertTrue(call("setCompressor", args("audioSessionId", 99)).notImplemented);
    }
}
