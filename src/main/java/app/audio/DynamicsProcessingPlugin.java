/*
 * Exposes Android's DynamicsProcessing audio effect to Dart over the "dynamics_processing_effects"
 * channel. Each call names an audio session, which defaults to 1, and is dispatched by method
 * name. "init" builds a config with a ten-band post-EQ, a multiband compressor with three
 * crossover cutoffs and a limiter. It then creates the effect for that session and stores a holder
 * in the shared EffectRegistry map. Every setter looks the session up in that map and only replies
 * success when it is absent, so "init" must come first; "releaseEffects", "releaseAllEffects" and
 * detaching take effects out again.
 */
package app.audio;

import android.media.audiofx.DynamicsProcessing;
import android.os.Build;

import kotlin.collections.CollectionsKt;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DynamicsProcessingPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Assigned when the plugin is attached; onDetachedFromEngine reads it to unregister the
     * handler.
     */
    public MethodChannel methodChannel;

    @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // The channel name must match the Dart side exactly; calls sent on any other name never
        // reach this handler.
        MethodChannel channel = new MethodChannel(binding.getBinaryMessenger(), "dynamics_processing_effects");
        this.methodChannel = channel;
        channel.setMethodCallHandler(this);
    }

    @Override
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        MethodChannel channel = this.methodChannel;
        // Unregisters this handler, then asks the shared registry to release its effects,
        // whichever session created them.
        channel.setMethodCallHandler(null);
        EffectRegistry.releaseAll();
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Every method reads audioSessionId, even those that ignore it. A missing id falls back to
        // 1, so all calls without an id share the effect stored under key 1.
        Integer sessionIdArg = call.argument("audioSessionId");
        int sessionId = 1;
        if (sessionIdArg != null) {
            sessionId = sessionIdArg;
        }
        // A null method name skips the switch and, like any unknown name, is answered
        // notImplemented at the end.
        String method = call.method;
        if (method != null) {
            switch (method) {
                case "init": {
                    Map effects = EffectRegistry.effects;
                    // DynamicsProcessing exists only from API 28, so older devices create nothing.
                    // A session already in the map is left as it is, so a repeated init is a no-op
                    // that still replies success.
                    if (Build.VERSION.SDK_INT >= 28 && !effects.containsKey(Integer.valueOf(sessionId))) {
                        // Any failure while building or creating the effect is answered as an
                        // error. The session then stays absent from the map, and every later call
                        // for it quietly does nothing.
                        try {
                            DynamicsProcessingFactory.clear();
                            DynamicsProcessing.Config.Builder configBuilder = DynamicsProcessingFactory.createConfigBuilder();
                            // Ten post-EQ frequencies from 31 to 16000, each roughly double the
                            // one before. A value's position in this list becomes its band index,
                            // 0 to 9.
                            Iterable frequencies = CollectionsKt.listOf(Float.valueOf(31.0f), Float.valueOf(62.0f), Float.valueOf(125.0f), Float.valueOf(250.0f), Float.valueOf(500.0f), Float.valueOf(1000.0f), Float.valueOf(2000.0f), Float.valueOf(4000.0f), Float.valueOf(8000.0f), Float.valueOf(16000.0f));
                            // preset band gains; the resulting list is not used
                            CollectionsKt.listOf(Float.valueOf(5.0f), Float.valueOf(3.0f), Float.valueOf(-0.3f), Float.valueOf(-2.1f), Float.valueOf(-1.8f), Float.valueOf(0.0f), Float.valueOf(-0.1f), Float.valueOf(0.6f), Float.valueOf(3.1f), Float.valueOf(4.0f));

                            AudioEffectsUtil.reset();
                            DynamicsProcessing.Eq eq = DynamicsProcessingFactory.createEq();

                            // A manual index walks the list so each frequency lands in its own
                            // slot: 31 goes to band 0, 1000 to band 5 and 16000 to band 9.
                            Iterator it = frequencies.iterator();
                            int i = 0;
                            while (it.hasNext()) {
                                Object item = it.next();
                                int next = i + 1;
                                // i turns negative only after int overflow, which a ten-item list
                                // cannot reach, so this guard never fires here.
                                if (i < 0) {
                                    throw new ArithmeticException("Index overflow has happened.");
                                }
                                float frequency = ((Number) item).floatValue();

                                AudioEffectsUtil.clear();
                                DynamicsProcessing.EqBand band = DynamicsProcessingFactory.createEqBand(frequency);

                                eq.setBand(i, band);
                                i = next;
                            }
                            // The filled EQ goes into the builder as the post-EQ stage for every
                            // channel, before the builder is built.
                            DynamicsProcessingFactory.setPostEqAllChannels(configBuilder, eq);
                            AudioEffectsUtil.release();

                            DynamicsProcessing.Mbc mbc = DynamicsProcessingFactory.createMbc();
                            // Three crossover cutoffs go to compressor bands 0, 1 and 2 in order:
                            // 125, 1000 and 8000. The loop bound is the list size, so any band
                            // past index 2 keeps the cutoff createMbc gave it.
                            List<Float> crossoverFrequencies = CollectionsKt.listOf(Float.valueOf(125.0f), Float.valueOf(1000.0f), Float.valueOf(8000.0f));
                            int size = crossoverFrequencies.size();
                            for (int index = 0; index < size; index++) {
                                // The band is never put back into mbc, so the cutoff only takes
                                // effect because getBand hands back the band held by mbc.
                                DynamicsProcessing.MbcBand band = mbc.getBand(index);
                                band.setCutoffFrequency(crossoverFrequencies.get(index).floatValue());
                            }
                            DynamicsProcessingFactory.setMbcAllChannels(configBuilder, mbc);
                            DynamicsProcessingFactory.release();

                            DynamicsProcessing.Limiter limiter = DynamicsProcessingFactory.createLimiter();
                            DynamicsProcessingFactory.setLimiterAllChannels(configBuilder, limiter);
                            // The builder is built only after the post-EQ, compressor and limiter
                            // are all set, so the new effect starts with all three stages
                            // configured.
                            DynamicsProcessing.Config config = configBuilder.build();
                            DynamicsProcessingFactory.reset();
                            DynamicsProcessing createDynamicsProcessing = DynamicsProcessingFactory.createDynamicsProcessing(sessionId, config);
                            // The holder is stored only after createDynamicsProcessing returns, so
                            // a creation that throws leaves no map entry.
                            effects.put(Integer.valueOf(sessionId), new DynamicsProcessingHolder(createDynamicsProcessing));
                        } catch (Exception e) {
                            // getMessage may be null, in which case Dart receives INIT_ERROR with
                            // a null message.
                            result.error("INIT_ERROR", e.getMessage(), null);
                            return;
                        }
                    }
                    // init reports success even below API 28. Dart can use getSdkInt to tell the
                    // cases apart.
                    result.success(null);
                    return;
                }
                case "getSdkInt":
                    // Gives Dart the API level, so it can tell whether init could have created an
                    // effect (28 or above).
                    result.success(Integer.valueOf(Build.VERSION.SDK_INT));
                    return;
                case "setDynamicsProcessingEnabled": {
                    Boolean enabledArg = call.argument("enabled");
                    // A missing enabled flag means off here, whereas enableEffects treats a
                    // missing flag as on.
                    boolean enabled = enabledArg != null ? enabledArg.booleanValue() : false;
                    DynamicsProcessingHolder holder = (DynamicsProcessingHolder) EffectRegistry.effects.get(Integer.valueOf(sessionId));
                    if (holder != null) {
                        DynamicsProcessing dynamicsProcessing = holder.dynamicsProcessing;
                        AudioEffectsUtil.setProcessingEnabled(dynamicsProcessing, enabled);
                    }
                    result.success(null);
                    return;
                }
                case "enableEffects": {
                    Boolean enableArg = call.argument("enable");
                    // Does the same as setDynamicsProcessingEnabled, but with the opposite
                    // default: an absent enable turns the effect on.
                    boolean enable = enableArg != null ? enableArg.booleanValue() : true;
                    DynamicsProcessingHolder holder = (DynamicsProcessingHolder) EffectRegistry.effects.get(Integer.valueOf(sessionId));
                    if (holder != null) {
                        DynamicsProcessing dp = holder.dynamicsProcessing;

                        AudioEffectsUtil.setProcessingEnabled(dp, enable);
                    }
                    result.success(null);
                    return;
                }
                case "setPreEqBandAllChannelsTo": {
                    Integer bandIndexArg = call.argument("bandIndex");
                    // bandIndex defaults to 0 and gain to 0.0. The Dart double is narrowed to
                    // float, so 2.5 stays exactly 2.5f while 0.1 becomes the nearest float.
                    int bandIndex = bandIndexArg != null ? bandIndexArg : 0;
                    float gain = 0.0f;
                    Double gainArg = call.argument("gain");
                    if (gainArg != null) {
                        gain = (float) gainArg.doubleValue();
                    }
                    // apply to channels 0 and 1
                    for (int channel = 0; channel < 2; channel++) {
                        DynamicsProcessingHolder holder = (DynamicsProcessingHolder) EffectRegistry.effects.get(Integer.valueOf(sessionId));
                        // Each pass reads the holder from the map again and fetches band
                        // bandIndex, first from channel 0 and then from channel 1.
                        DynamicsProcessing.EqBand preEqBandByChannelIndex = holder != null ? holder.dynamicsProcessing.getPreEqBandByChannelIndex(channel, bandIndex) : null;
                        if (preEqBandByChannelIndex != null) {
                            AudioEffectsUtil.enableBand(preEqBandByChannelIndex);
                            preEqBandByChannelIndex.setGain(gain);
                            DynamicsProcessingHolder target = (DynamicsProcessingHolder) EffectRegistry.effects.get(Integer.valueOf(sessionId));
                            if (target != null) {
                                DynamicsProcessing dp = target.dynamicsProcessing;

                                // The changed band is written back through
                                // setPreEqBandAllChannelsTo, which applies it to every channel.
                                // The second pass therefore repeats the same write, starting from
                                // channel 1's band.
                                dp.setPreEqBandAllChannelsTo(bandIndex, preEqBandByChannelIndex);
                            }
                        }
                    }
                    result.success(null);
                    return;
                }
                case "setPostEqBandAllChannelsTo": {
                    Integer bandIndexArg = call.argument("bandIndex");
                    int bandIndex = bandIndexArg != null ? bandIndexArg : 0;
                    float gain = 0.0f;
                    Double gainArg = call.argument("gain");
                    if (gainArg != null) {
                        gain = (float) gainArg.doubleValue();
                    }
                    // apply to channels 0 and 1
                    for (int channel = 0; channel < 2; channel++) {
                        DynamicsProcessingHolder holder = (DynamicsProcessingHolder) EffectRegistry.effects.get(Integer.valueOf(sessionId));
                        // Mirrors the pre-EQ case on the post-EQ stage that init filled, so
                        // bandIndex 0 to 9 addresses the bands at 31 through 16000.
                        DynamicsProcessing.EqBand postEqBandByChannelIndex = holder != null ? holder.dynamicsProcessing.getPostEqBandByChannelIndex(channel, bandIndex) : null;
                        if (postEqBandByChannelIndex != null) {
                            AudioEffectsUtil.enableBand(postEqBandByChannelIndex);
                            postEqBandByChannelIndex.setGain(gain);
                            DynamicsProcessingHolder target = (DynamicsProcessingHolder) EffectRegistry.effects.get(Integer.valueOf(sessionId));
                            if (target != null) {
                                DynamicsProcessing dp = target.dynamicsProcessing;

                                // The write-back pushes this channel's band, with its new gain, to
                                // every channel.
                                dp.setPostEqBandAllChannelsTo(bandIndex, postEqBandByChannelIndex);
                            }
                        }
                    }
                    result.success(null);
                    return;
                }
                case "setInputGainAllChannelsTo": {
                    float gain = 0.0f;
                    Double gainArg = call.argument("gain");
                    if (gainArg != null) {
                        gain = (float) gainArg.doubleValue();
                    }
                    DynamicsProcessingHolder holder = (DynamicsProcessingHolder) EffectRegistry.effects.get(Integer.valueOf(sessionId));
                    if (holder != null) {
                        DynamicsProcessing dp = holder.dynamicsProcessing;

                        // Input gain has no per-channel step: one call sets every channel, using
                        // 0.0 when gain is absent.
                        dp.setInputGainAllChannelsTo(gain);
                    }
                    result.success(null);
                    return;
                }
                case "setMbcEnabled": {
                    Boolean enabledArg = call.argument("enabled");
                    // A missing enabled flag turns the compressor stage off.
                    boolean enabled = enabledArg != null ? enabledArg.booleanValue() : false;
                    // apply to channels 0 and 1
                    for (int channel = 0; channel < 2; channel++) {
                        DynamicsProcessingHolder holder = (DynamicsProcessingHolder) EffectRegistry.effects.get(Integer.valueOf(sessionId));
                        // The first pass copies channel 0's compressor stage, with the new flag,
                        // to every channel. The second pass then reads that same stage back from
                        // channel 1 and writes it again.
                        DynamicsProcessing.Mbc mbcByChannelIndex = holder != null ? holder.dynamicsProcessing.getMbcByChannelIndex(channel) : null;
                        if (mbcByChannelIndex != null) {
                            mbcByChannelIndex.setEnabled(enabled);
                            DynamicsProcessingHolder target = (DynamicsProcessingHolder) EffectRegistry.effects.get(Integer.valueOf(sessionId));
                            if (target != null) {
                                DynamicsProcessing dp = target.dynamicsProcessing;

                                dp.setMbcAllChannelsTo(mbcByChannelIndex);
                            }
                        }
                    }
                    result.success(null);
                    return;
                }
                case "setMbcBandAllChannelsTo": {
                    Boolean enabledArg = call.argument("enabled");
                    boolean enabled = enabledArg != null ? enabledArg.booleanValue() : false;
                    Integer bandIndexArg = call.argument("bandIndex");
                    int bandIndex = bandIndexArg != null ? bandIndexArg.intValue() : 0;
                    Double preGainArg = call.argument("preGain");
                    // Every tuning value is nullable, and a missing argument leaves that field of
                    // the band unchanged. enabled and bandIndex are always written, defaulting to
                    // false and 0, so a call that gives only bandIndex 2 disables band 2 and
                    // changes nothing else.
                    Float preGain = preGainArg != null ? Float.valueOf((float) preGainArg.doubleValue()) : null;
                    Double postGainArg = call.argument("postGain");
                    Float postGain = postGainArg != null ? Float.valueOf((float) postGainArg.doubleValue()) : null;
                    Double ratioArg = call.argument("ratio");
                    Float ratio = ratioArg != null ? Float.valueOf((float) ratioArg.doubleValue()) : null;
                    Double attackTimeArg = call.argument("attackTime");
                    Float attackTime = attackTimeArg != null ? Float.valueOf((float) attackTimeArg.doubleValue()) : null;
                    Double releaseTimeArg = call.argument("releaseTime");
                    Float releaseTime = releaseTimeArg != null ? Float.valueOf((float) releaseTimeArg.doubleValue()) : null;
                    Double thresholdArg = call.argument("threshold");
                    Float threshold = thresholdArg != null ? Float.valueOf((float) thresholdArg.doubleValue()) : null;
                    Double expanderRatioArg = call.argument("expanderRatio");
                    Float expanderRatio = expanderRatioArg != null ? Float.valueOf((float) expanderRatioArg.doubleValue()) : null;
                    Double noiseGateThresholdArg = call.argument("noiseGateThreshold");
                    Float noiseGateThreshold = noiseGateThresholdArg != null ? Float.valueOf((float) noiseGateThresholdArg.doubleValue()) : null;
                    Double kneeWidthArg = call.argument("kneeWidth");
                    Float kneeWidth = kneeWidthArg != null ? Float.valueOf((float) kneeWidthArg.doubleValue()) : null;
                    Double cutoffFrequencyArg = call.argument("cutoffFrequency");
                    Float cutoffFrequency = cutoffFrequencyArg != null ? Float.valueOf((float) cutoffFrequencyArg.doubleValue()) : null;
                    // apply to channels 0 and 1
                    for (int channel = 0; channel < 2; channel++) {
                        DynamicsProcessingHolder holder = (DynamicsProcessingHolder) EffectRegistry.effects.get(Integer.valueOf(sessionId));
                        // Compressor band bandIndex of each channel; init gave bands 0 to 2 the
                        // cutoffs 125, 1000 and 8000.
                        DynamicsProcessing.MbcBand mbcBandByChannelIndex = holder != null ? holder.dynamicsProcessing.getMbcBandByChannelIndex(channel, bandIndex) : null;
                        if (mbcBandByChannelIndex != null) {
                            mbcBandByChannelIndex.setEnabled(enabled);
                            if (preGain != null) {
                                mbcBandByChannelIndex.setPreGain(preGain.floatValue());
                            }
                            if (postGain != null) {
                                mbcBandByChannelIndex.setPostGain(postGain.floatValue());
                            }
                            if (ratio != null) {
                                mbcBandByChannelIndex.setRatio(ratio.floatValue());
                            }
                            if (attackTime != null) {
                                mbcBandByChannelIndex.setAttackTime(attackTime.floatValue());
                            }
                            if (releaseTime != null) {
                                mbcBandByChannelIndex.setReleaseTime(releaseTime.floatValue());
                            }
                            if (threshold != null) {
                                mbcBandByChannelIndex.setThreshold(threshold.floatValue());
                            }
                            if (expanderRatio != null) {
                                mbcBandByChannelIndex.setExpanderRatio(expanderRatio.floatValue());
                            }
                            if (noiseGateThreshold != null) {
                                mbcBandByChannelIndex.setNoiseGateThreshold(noiseGateThreshold.floatValue());
                            }
                            if (kneeWidth != null) {
                                mbcBandByChannelIndex.setKneeWidth(kneeWidth.floatValue());
                            }
                            if (cutoffFrequency != null) {
                                mbcBandByChannelIndex.setCutoffFrequency(cutoffFrequency.floatValue());
                            }
                            DynamicsProcessingHolder target = (DynamicsProcessingHolder) EffectRegistry.effects.get(Integer.valueOf(sessionId));
                            if (target != null) {
                                DynamicsProcessing dp = target.dynamicsProcessing;

                                // The edited band from this channel is written to every channel,
                                // so the second pass rewrites the same values starting from
                                // channel 1's band.
                                dp.setMbcBandAllChannelsTo(bandIndex, mbcBandByChannelIndex);
                            }
                        }
                    }
                    result.success(null);
                    return;
                }
                case "setLimiterAllChannelsTo": {
                    Boolean enabledArg = call.argument("enabled");
                    // Here enabled defaults to true, unlike the compressor setters. linkGroup is
                    // applied only when Dart sends it.
                    boolean enabled = enabledArg != null ? enabledArg.booleanValue() : true;
                    Integer linkGroup = call.argument("linkGroup");
                    // postGain is filled last, but every value is settled before the loop, so the
                    // order of the reads has no effect on the outcome.
                    Float postGain = null;
                    Double attackTimeArg = call.argument("attackTime");
                    Float attackTime = attackTimeArg != null ? Float.valueOf((float) attackTimeArg.doubleValue()) : null;
                    Double releaseTimeArg = call.argument("releaseTime");
                    Float releaseTime = releaseTimeArg != null ? Float.valueOf((float) releaseTimeArg.doubleValue()) : null;
                    Double ratioArg = call.argument("ratio");
                    Float ratio = ratioArg != null ? Float.valueOf((float) ratioArg.doubleValue()) : null;
                    Double thresholdArg = call.argument("threshold");
                    Float threshold = thresholdArg != null ? Float.valueOf((float) thresholdArg.doubleValue()) : null;
                    Double postGainArg = call.argument("postGain");
                    if (postGainArg != null) {
                        postGain = Float.valueOf((float) postGainArg.doubleValue());
                    }
                    // apply to channels 0 and 1
                    for (int channel = 0; channel < 2; channel++) {
                        DynamicsProcessingHolder holder = (DynamicsProcessingHolder) EffectRegistry.effects.get(Integer.valueOf(sessionId));
                        DynamicsProcessing.Limiter limiterByChannelIndex = holder != null ? holder.dynamicsProcessing.getLimiterByChannelIndex(channel) : null;
                        if (limiterByChannelIndex != null) {
                            limiterByChannelIndex.setEnabled(enabled);
                            if (linkGroup != null) {
                                limiterByChannelIndex.setLinkGroup(linkGroup.intValue());
                            }
                            if (attackTime != null) {
                                limiterByChannelIndex.setAttackTime(attackTime.floatValue());
                            }
                            if (releaseTime != null) {
                                limiterByChannelIndex.setReleaseTime(releaseTime.floatValue());
                            }
                            if (ratio != null) {
                                limiterByChannelIndex.setRatio(ratio.floatValue());
                            }
                            if (threshold != null) {
                                limiterByChannelIndex.setThreshold(threshold.floatValue());
                            }
                            if (postGain != null) {
                                limiterByChannelIndex.setPostGain(postGain.floatValue());
                            }
                            DynamicsProcessingHolder target = (DynamicsProcessingHolder) EffectRegistry.effects.get(Integer.valueOf(sessionId));
                            if (target != null) {
                                DynamicsProcessing dp = target.dynamicsProcessing;

                                // The write-back applies this channel's edited limiter to every
                                // channel.
                                dp.setLimiterAllChannelsTo(limiterByChannelIndex);
                            }
                        }
                    }
                    result.success(null);
                    return;
                }
                case "releaseEffects": {
                    LinkedHashMap effects = EffectRegistry.effects;
                    // The native effect is released before its entry is dropped. Removing a
                    // session that was never initialised does nothing and still replies success.
                    DynamicsProcessingHolder holder = (DynamicsProcessingHolder) effects.get(Integer.valueOf(sessionId));
                    if (holder != null) {
                        holder.dynamicsProcessing.release();
                    }
                    effects.remove(Integer.valueOf(sessionId));
                    result.success(null);
                    return;
                }
                case "releaseAllEffects":
                    // Releases every session through the shared registry, with the same call that
                    // detaching uses.
                    EffectRegistry.releaseAll();
                    result.success(null);
                    return;
                default:
                    break;
            }
        }
        // Reached for a null method name or for any name that none of the cases match.
        result.notImplemented();
    }
}
