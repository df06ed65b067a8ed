/*
 * Drives the myaudioeffects channel through the Dart rule and checks the static effect fields in
 * EffectHolder after each call. init creates the effects only when none exist, attachEffects
 * replaces them with new, configured and enabled ones, and releaseEffects clears them so a later
 * init builds again. Because every test reads shared static state straight after a call, the order
 * of calls inside a test matters. The expected codes show how missing arguments and effects that
 * were never created are answered.
 */
package app.audio;

import static host.Dart.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.Equalizer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.effects.EffectHolder;
import host.Dart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioEffectsTest {
    @Rule
    public final Dart dart = new Dart();

    /**
     * Every call goes to the myaudioeffects channel; a Reply carries done, value, code and
     * notImplemented, and a null code means success.
     */
    private Dart.Reply call(String method, Object arguments) {
        return dart.call("myaudioeffects", method, arguments);
    }

    @Test
    public void lifecycle() {
        call("init", args("audioSessionId", 7));
        Equalizer equalizer = EffectHolder.equalizer;
        assertNotNull(EffectHolder.virtualizer);
        assertNotNull(EffectHolder.bassBoost);
        assertNotNull(EffectHolder.loudnessEnhancer);
        assertNotNull(EffectHolder.presetReverb);
        // A second init for a different session keeps the existing equalizer, so init does nothing
        // once effects exist.
        call("init", args("audioSessionId", 8));
        assertSame(equalizer, EffectHolder.equalizer);

        // attachEffects releases the old effects before building new ones, which is why the old
        // equalizer now throws IllegalStateException.
        call("attachEffects", args("audioSessionId", 7));
        assertNotSame(equalizer, EffectHolder.equalizer);
        assertThrows(IllegalStateException.class, equalizer::getEnabled);
        assertTrue(EffectHolder.equalizer.getEnabled() && EffectHolder.virtualizer.getEnabled() && EffectHolder.bassBoost.getEnabled());
        List<Integer> levels = new ArrayList<>();
        for (short band = 0; band < EffectHolder.equalizer.getNumberOfBands(); band++) {
            levels.add((int) EffectHolder.equalizer.getBandLevel(band));
        }
        // The new equalizer comes preset with these five band levels, and the virtualizer and bass
        // boost strengths of 100 and 500 are set at the same time.
        assertEquals(Arrays.asList(1500, -150, 100, -150, 500), levels);
        assertEquals(100, EffectHolder.virtualizer.getRoundedStrength());
        assertEquals(500, EffectHolder.bassBoost.getRoundedStrength());

        call("enableEffects", args("enable", false));
        assertFalse(EffectHolder.equalizer.getEnabled() || EffectHolder.virtualizer.getEnabled() || EffectHolder.bassBoost.getEnabled()
                || EffectHolder.loudnessEnhancer.getEnabled() || EffectHolder.presetReverb.getEnabled());
        // With no enable argument, enableEffects switches the effects on, so a missing flag is
        // treated as true.
        call("enableEffects", args());
        assertTrue(EffectHolder.loudnessEnhancer.getEnabled() && EffectHolder.presetReverb.getEnabled());

        // setPlayer accepts null arguments and still answers success.
        assertTrue(call("setPlayer", null).done);
        call("releaseEffects", null);
        assertNull(EffectHolder.equalizer);
        assertNull(EffectHolder.presetReverb);
        // After releaseEffects the fields are null, so init builds a new equalizer instead of
        // keeping the released one.
        call("init", args("audioSessionId", 7));
        assertNotNull(EffectHolder.equalizer);
        assertNotSame(equalizer, EffectHolder.equalizer);
    }

    @Test
    public void equalizer() {
        call("init", args("audioSessionId", 1));
        // The equalizer here reports no presets, yet setPreset with index 0 is still answered as
        // done.
        assertEquals(Arrays.asList(), call("getPresetNames", null).value);
        assertTrue(call("setPreset", args("presetIndex", 0)).done);
        assertNull(call("setBandLevelValue", args("bandIndex", 2, "value", 300)).code);
        assertEquals(300, call("getBandLevel", args("bandIndex", 2)).value);
        // bandIndex and value are both required; leaving either out gives INVALID_ARGUMENT instead
        // of a default.
        assertEquals("INVALID_ARGUMENT", call("setBandLevelValue", args("bandIndex", 2)).code);
        assertEquals("INVALID_ARGUMENT", call("setBandLevelValue", args("value", 2)).code);
        assertEquals("INVALID_ARGUMENT", call("getBandLevel", args()).code);
    }

    @Test
    public void strengthsAndGain() {
        call("init", args("audioSessionId", 1));
        call("setVirtualizerStrength", args("value", 600));
        assertEquals(600, call("getVirtualizerStrength", null).value);
        call("setBassBoostStrength", args("value", 700));
        assertEquals(700, call("getBassBoostStrength", null).value);
        call("setGain", args("gain", 50));
        // A gain of 50 reaches the loudness enhancer as a target gain of 750.
        assertEquals(750f, EffectHolder.loudnessEnhancer.getTargetGain(), 0f);
    }

    @Test
    public void presetReverb() {
        // Before init, the reverb id is answered as 0 instead of an error.
        assertEquals(0, call("getPresetReverbId", null).value);
        call("init", args("audioSessionId", 1));
        call("setReverbPreset", args("value", 3));
        assertEquals(3, EffectHolder.presetReverb.getPreset());
        assertEquals(EffectHolder.presetReverb.getId(), call("getPresetReverbId", null).value);
    }

    @Test
    public void environmentalReverb() {
        // The environmental reverb is created only by initEnvironmentalReverb, so before that the
        // properties call fails with GET_ERROR while the id is answered as 0.
        assertEquals("GET_ERROR", call("getEnvironmentalReverbProperties", null).code);
        assertEquals(0, call("getEnvironmentalReverbId", null).value);
        call("initEnvironmentalReverb", args("audioSessionId", 1));
        assertEquals(EffectHolder.environmentalReverb.getId(), call("getEnvironmentalReverbId", null).value);
        call("enableEnvironmentalReverb", args("enable", true));
        assertTrue(EffectHolder.environmentalReverb.getEnabled());

        call("setEnvironmentalReverbParam", args("parameter", "decayTime", "value", 2000));
        call("setEnvironmentalReverbParam", args("parameter", "roomLevel", "value", -500));
        assertEquals(2000, EffectHolder.environmentalReverb.getDecayTime());
        assertEquals(-500, EffectHolder.environmentalReverb.getRoomLevel());
        // Leaving out the parameter name gives INVALID_ARGUMENT.
        assertEquals("INVALID_ARGUMENT", call("setEnvironmentalReverbParam", args("value", 1)).code);

        // Keys left out of params take the defaults.
        call("setEnvironmentalReverbProperties", args("params", args("roomLevel", -1000, "reverbDelay", 40)));
        Map<?, ?> properties = (Map<?, ?>) call("getEnvironmentalReverbProperties", null).value;
        // decayTime was set to 2000 above, but it now reads 1000, so the omitted keys are reset to
        // their defaults rather than kept.
        assertEquals(Arrays.asList(-1000, 40, 1000, 1000), Arrays.asList(properties.get("roomLevel"), properties.get("reverbDelay"),
                properties.get("decayTime"), properties.get("diffusion")));
        assertEquals("INVALID_ARGUMENT", call("setEnvironmentalReverbProperties", args()).code);
    }

    @Test
    public void rebuildAllEffectsLogsEachEnabledEffect() throws Exception {
        // The log is deleted first, so the lines read below come only from this rebuild.
        File log = (File) AppLogger.logFile.getValue();
        log.delete();
        call("attachEffects", args("audioSessionId", 1));
        // init finds the effects that attachEffects already made and keeps them.
        call("init", args("audioSessionId", 1));
        // Turning off the equalizer drops it from the rebuild log, so the expected lines show only
        // the virtualizer and the bass boost between the markers.
        EffectHolder.equalizer.setEnabled(false);
        Dart.Reply reply = call("rebuildAllEffects", null);
        assertTrue(reply.done);
        assertNull(reply.code);
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(log.toPath())) {
            assertTrue(line, line.matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}] .*"));
            // The prefix "[yyyy-MM-dd HH:mm:ss.SSS] " is 1 + 10 + 1 + 12 + 1 + 1 = 26 characters,
            // so substring(26) leaves only the message.
            lines.add(line.substring(26));
        }
        assertEquals(Arrays.asList("=== rebuildAllEffects start ===",
                "Rebuilt Virtualizer (id=" + EffectHolder.virtualizer.getId() + ")",
                "Rebuilt BassBoost (id=" + EffectHolder.bassBoost.getId() + ")",
                "=== rebuildAllEffects end ==="), lines);
    }
}
