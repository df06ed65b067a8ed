/*
 * Exposes Android audio effects to Flutter over the "myaudioeffects" method channel, sending each
 * call to its branch of one switch on the method name. Every effect instance lives in a static
 * field of EffectHolder, so it outlives a single call and is shared with any other code that reads
 * that holder. Calls must follow an order. First, init or attachEffects, and
 * initEnvironmentalReverb, create the effects. The set, get and enable calls then act on whatever
 * exists. Finally, releaseEffects or engine detach frees and clears them all. Most setters do
 * nothing, and most getters answer 0, when their effect was never created or failed to build.
 */
package app.audio;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.EnvironmentalReverb;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.effects.EffectHolder;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds no effect state of its own: the only instance field is the channel, and every effect call
 * reads or writes EffectHolder.
 */
public final class AudioEffectsPlugin implements FlutterPlugin, MethodCallHandler {
   /**
    * Assigned in onAttachedToEngine. onDetachedFromEngine throws
    * UninitializedPropertyAccessException if it runs before any attach has set it.
    */
   public MethodChannel channel;

   @Override
   public final void onAttachedToEngine(FlutterPluginBinding binding) {
      // Throws NullPointerException at once if the engine passes a null binding.
      Intrinsics.checkNotNullParameter(binding, "binding");
      // The Dart side must open a channel with exactly this name for its calls to reach
      // onMethodCall.
      MethodChannel methodChannel = new MethodChannel(binding.getBinaryMessenger(), "myaudioeffects");
      this.channel = methodChannel;
      methodChannel.setMethodCallHandler(this);
   }

   @Override
   public final void onDetachedFromEngine(FlutterPluginBinding binding) {
      Intrinsics.checkNotNullParameter(binding, "binding");
      MethodChannel methodChannel = this.channel;
      if (methodChannel == null) {
         Intrinsics.throwUninitializedPropertyAccessException("channel");
      }

      // Detaching the handler first stops later channel messages from reaching onMethodCall and
      // rebuilding or touching effects during teardown.
      methodChannel.setMethodCallHandler(null);
      // Same release sequence as releaseEffects: each existing effect frees its native resources,
      // and an empty holder is skipped.
      AudioEffect effect = EffectHolder.equalizer;
      if (effect != null) {
         effect.release();
      }

      effect = EffectHolder.virtualizer;
      if (effect != null) {
         effect.release();
      }

      effect = EffectHolder.bassBoost;
      if (effect != null) {
         effect.release();
      }

      effect = EffectHolder.loudnessEnhancer;
      if (effect != null) {
         effect.release();
      }

      effect = EffectHolder.presetReverb;
      if (effect != null) {
         effect.release();
      }

      effect = EffectHolder.environmentalReverb;
      if (effect != null) {
         effect.release();
      }

      // Clearing the holders after release lets a later init build fresh instances, instead of
      // treating released ones as still present.
      EffectHolder.equalizer = null;
      EffectHolder.virtualizer = null;
      EffectHolder.bassBoost = null;
      EffectHolder.loudnessEnhancer = null;
      EffectHolder.presetReverb = null;
      EffectHolder.environmentalReverb = null;
   }

   @Override
   public final void onMethodCall(MethodCall call, Result result) {
      // Only call is checked. A null method name skips the switch and answers notImplemented.
      Intrinsics.checkNotNullParameter(call, "call");
      String method = call.method;
      if (method != null) {
         switch (method) {
         case "getBassBoostStrength": {
            BassBoost bassBoost = EffectHolder.bassBoost;
            // Answers 0 when no bass boost exists, so the caller cannot tell a missing effect from
            // zero strength.
            result.success(bassBoost != null ? (int) bassBoost.getRoundedStrength() : 0);
            return;
         }
         case "setEnvironmentalReverbParam": {
            String parameter = call.argument("parameter");
            Integer valueArg = call.argument("value");
            int value;
            // A missing value becomes 0, and that 0 is still written to the named parameter.
            if (valueArg != null) {
               value = valueArg;
            } else {
               value = 0;
            }

            // Only a null parameter name is an error. An unknown name, a missing reverb or a
            // failing setter all still answer success.
            if (parameter != null) {
               EnvironmentalReverb environmentalReverb = EffectHolder.environmentalReverb;
               if (environmentalReverb != null) {
                  try {
                     switch (parameter) {
                     case "density":
                        // Short-typed setters take the value narrowed with (short), so 40000
                        // arrives as -25536. Callers must stay within -32768 to 32767.
                        environmentalReverb.setDensity((short) value);
                        break;
                     case "decayHFRatio":
                        environmentalReverb.setDecayHFRatio((short) value);
                        break;
                     case "reverbLevel":
                        environmentalReverb.setReverbLevel((short) value);
                        break;
                     case "diffusion":
                        environmentalReverb.setDiffusion((short) value);
                        break;
                     case "reverbDelay":
                        // reverbDelay, decayTime and reflectionsDelay take the int unchanged, with
                        // no narrowing.
                        environmentalReverb.setReverbDelay(value);
                        break;
                     case "decayTime":
                        environmentalReverb.setDecayTime(value);
                        break;
                     case "roomLevel":
                        environmentalReverb.setRoomLevel((short) value);
                        break;
                     case "reflectionsLevel":
                        environmentalReverb.setReflectionsLevel((short) value);
                        break;
                     case "reflectionsDelay":
                        environmentalReverb.setReflectionsDelay(value);
                        break;
                     case "roomHFLevel":
                        environmentalReverb.setRoomHFLevel((short) value);
                        break;
                     default:
                        Log.w("AudioEffects", "Unknown parameter: " + parameter);
                        break;
                     }
                  } catch (Exception e) {
                     // Range errors thrown by the platform setters are logged here and never
                     // passed back to the caller.
                     Log.e("AudioEffects", "Set EnvironmentalReverb parameter failed", e);
                  }
               }

               result.success(null);
               return;
            }

            result.error("INVALID_ARGUMENT", "parameter is null", null);
            return;
         }
         case "setGain": {
            Integer gainArg = call.argument("gain");
            // A missing gain becomes 0 before it is converted.
            int gain = gainArg != null ? gainArg.intValue() : 0;

            try {
               LoudnessEnhancer loudnessEnhancer = EffectHolder.loudnessEnhancer;
               if (loudnessEnhancer != null) {
                  // The raw gain goes through EffectHolder.scaleGain, with 1500 as the second
                  // argument, before it becomes the target gain. A thrown exception is only
                  // logged.
                  loudnessEnhancer.setTargetGain(EffectHolder.scaleGain(gain, 1500));
               }
            } catch (Exception e) {
               Log.e("AudioEffects", "Set LoudnessEnhancer gain failed", e);
            }

            result.success(null);
            return;
         }
         // Same release-and-clear sequence as engine detach, but the channel stays registered, so
         // a later init can build the effects again.
         case "releaseEffects": {
            AudioEffect effect = EffectHolder.equalizer;
            if (effect != null) {
               effect.release();
            }

            effect = EffectHolder.virtualizer;
            if (effect != null) {
               effect.release();
            }

            effect = EffectHolder.bassBoost;
            if (effect != null) {
               effect.release();
            }

            effect = EffectHolder.loudnessEnhancer;
            if (effect != null) {
               effect.release();
            }

            effect = EffectHolder.presetReverb;
            if (effect != null) {
               effect.release();
            }

            effect = EffectHolder.environmentalReverb;
            if (effect != null) {
               effect.release();
            }

            EffectHolder.equalizer = null;
            EffectHolder.virtualizer = null;
            EffectHolder.bassBoost = null;
            EffectHolder.loudnessEnhancer = null;
            EffectHolder.presetReverb = null;
            EffectHolder.environmentalReverb = null;
            result.success(null);
            return;
         }
         case "setVirtualizerStrength": {
            Integer strengthArg = call.argument("value");
            // A missing value sets strength 0. The int is narrowed to short like the other
            // strength setters.
            int strength = strengthArg != null ? strengthArg.intValue() : 0;

            Virtualizer virtualizer = EffectHolder.virtualizer;
            if (virtualizer != null) {
               virtualizer.setStrength((short) strength);
            }

            result.success(null);
            return;
         }
         case "getPresetReverbId": {
            AudioEffect presetReverb = EffectHolder.presetReverb;
            // Sends the effect's id, or 0 when no preset reverb exists.
            result.success(presetReverb != null ? presetReverb.getId() : 0);
            return;
         }
         case "getEnvironmentalReverbProperties": {
            Map properties;
            try {
               EnvironmentalReverb environmentalReverb = EffectHolder.environmentalReverb;
               if (environmentalReverb != null) {
                  EnvironmentalReverb.Settings settings = environmentalReverb.getProperties();
                  // The ten keys match the parameter names accepted by setEnvironmentalReverbParam
                  // and the params keys of setEnvironmentalReverbProperties, so a map read here
                  // can be sent back unchanged.
                  Pair[] pairs = new Pair[10];
                  // Short fields are widened to int. decayTime, reflectionsDelay and reverbDelay
                  // are already int.
                  pairs[0] = TuplesKt.to("roomLevel", (int) settings.roomLevel);
                  pairs[1] = TuplesKt.to("roomHFLevel", (int) settings.roomHFLevel);
                  pairs[2] = TuplesKt.to("decayTime", settings.decayTime);
                  pairs[3] = TuplesKt.to("decayHFRatio", (int) settings.decayHFRatio);
                  pairs[4] = TuplesKt.to("reflectionsLevel", (int) settings.reflectionsLevel);
                  pairs[5] = TuplesKt.to("reflectionsDelay", settings.reflectionsDelay);
                  pairs[6] = TuplesKt.to("reverbLevel", (int) settings.reverbLevel);
                  pairs[7] = TuplesKt.to("reverbDelay", settings.reverbDelay);
                  pairs[8] = TuplesKt.to("diffusion", (int) settings.diffusion);
                  pairs[9] = TuplesKt.to("density", (int) settings.density);
                  properties = MapsKt.mapOf(pairs);
               } else {
                  // A missing reverb falls through to the same GET_ERROR reply as a failed read.
                  properties = null;
               }
            } catch (Exception e) {
               Log.e("AudioEffects", "Get EnvironmentalReverb properties failed", e);
               properties = null;
            }

            if (properties != null) {
               result.success(properties);
            } else {
               result.error("GET_ERROR", "Failed to get properties", null);
            }

            return;
         }
         case "setPreset": {
            Integer presetArg = call.argument("presetIndex");
            // A missing presetIndex applies preset 0 rather than leaving the equalizer unchanged.
            int preset = presetArg != null ? presetArg.intValue() : 0;

            Equalizer equalizer = EffectHolder.equalizer;
            if (equalizer != null) {
               equalizer.usePreset((short) preset);
            }

            result.success(null);
            return;
         }
         case "rebuildAllEffects":
            try {
               AppLogger.INSTANCE.log("=== rebuildAllEffects start ===");
               // The loudness enhancer is not in this list, so a rebuild never touches it.
               Pair<String, AudioEffect>[] effects = new Pair[5];
               effects[0] = new Pair<String, AudioEffect>("Equalizer", EffectHolder.equalizer);
               effects[1] = new Pair<String, AudioEffect>("Virtualizer", EffectHolder.virtualizer);
               effects[2] = new Pair<String, AudioEffect>("BassBoost", EffectHolder.bassBoost);
               effects[3] = new Pair<String, AudioEffect>("PresetReverb", EffectHolder.presetReverb);
               effects[4] = new Pair<String, AudioEffect>("EnvironmentalReverb", EffectHolder.environmentalReverb);
               List<Pair<String, AudioEffect>> entries = ArraysKt.asList(effects);

               for (Pair<String, AudioEffect> entry : entries) {
                  String name = entry.getFirst();
                  AudioEffect effect = entry.getSecond();
                  // Disabled or absent effects are skipped, so a rebuild never turns on an effect
                  // that was off.
                  if (effect != null && effect.getEnabled()) {
                     try {
                        // Disable, re-apply the current settings, then enable again
                        effect.setEnabled(false);
                        // Each branch reads the effect's own Settings type and writes it straight
                        // back while the effect is disabled.
                        if (effect instanceof Equalizer) {
                           ((Equalizer) effect).setProperties(((Equalizer) effect).getProperties());
                        } else if (effect instanceof Virtualizer) {
                           ((Virtualizer) effect).setProperties(((Virtualizer) effect).getProperties());
                        } else if (effect instanceof BassBoost) {
                           ((BassBoost) effect).setProperties(((BassBoost) effect).getProperties());
                        } else if (effect instanceof PresetReverb) {
                           ((PresetReverb) effect).setProperties(((PresetReverb) effect).getProperties());
                        } else if (effect instanceof EnvironmentalReverb) {
                           ((EnvironmentalReverb) effect).setProperties(((EnvironmentalReverb) effect).getProperties());
                        } else {
                           Log.w("AudioEffects", "Unknown AudioEffect type: " + effect.getClass().getSimpleName());
                        }

                        effect.setEnabled(true);
                        effect.setEnabled(true);
                        AppLogger.INSTANCE.log("Rebuilt " + name + " (id=" + effect.getId() + ")");
                     } catch (Exception e) {
                        // A failure on one effect is logged, and the loop moves on to the next
                        // entry.
                        Log.e("AudioEffects", "Failed to rebuild " + name, e);
                        AppLogger.INSTANCE.log("Failed to rebuild " + name + ": " + e.getMessage());
                     }
                  }
               }

               AppLogger.INSTANCE.log("=== rebuildAllEffects end ===");
            } catch (Exception e) {
               Log.e("AudioEffects", "rebuildAllEffects failed", e);
               AppLogger.INSTANCE.log("rebuildAllEffects failed: " + e.getMessage());
            }

            // Success is answered whether or not any effect was rebuilt, including after the outer
            // catch.
            result.success(null);
            return;
         case "enableEffects": {
            Boolean enableArg = call.argument("enable");
            boolean enabled;
            if (enableArg != null) {
               // A missing enable flag means enable.
               enabled = enableArg;
            } else {
               enabled = true;
            }

            // Covers five effects. The environmental reverb is switched only by
            // enableEnvironmentalReverb.
            AudioEffect effect = EffectHolder.equalizer;
            if (effect != null) {
               effect.setEnabled(enabled);
            }

            effect = EffectHolder.virtualizer;
            if (effect != null) {
               effect.setEnabled(enabled);
            }

            effect = EffectHolder.bassBoost;
            if (effect != null) {
               effect.setEnabled(enabled);
            }

            effect = EffectHolder.loudnessEnhancer;
            if (effect != null) {
               effect.setEnabled(enabled);
            }

            effect = EffectHolder.presetReverb;
            if (effect != null) {
               effect.setEnabled(enabled);
            }

            result.success(null);
            return;
         }
         case "enableEnvironmentalReverb": {
            Boolean enableArg = call.argument("enable");
            // Defaults to true, matching enableEffects.
            boolean enabled = enableArg != null ? enableArg.booleanValue() : true;

            AudioEffect environmentalReverb = EffectHolder.environmentalReverb;
            if (environmentalReverb != null) {
               environmentalReverb.setEnabled(enabled);
            }

            result.success(null);
            return;
         }
         case "init": {
            Integer sessionArg = call.argument("audioSessionId");
            int audioSessionId;
            if (sessionArg != null) {
               audioSessionId = sessionArg;
            } else {
               // A missing session id falls back to 1.
               audioSessionId = 1;
            }

            // Each effect is built only if its holder is empty. Repeated init calls therefore keep
            // existing instances and their settings, even when audioSessionId has changed.
            if (EffectHolder.equalizer == null) {
               try {
                  // The first constructor argument is the priority, here 0. A failing constructor
                  // leaves the holder null and is only logged.
                  EffectHolder.equalizer = new Equalizer(0, audioSessionId);
               } catch (Exception e) {
                  Log.e("AudioEffects", "Equalizer failed", e);
               }
            }

            if (EffectHolder.virtualizer == null) {
               try {
                  EffectHolder.virtualizer = new Virtualizer(0, audioSessionId);
               } catch (Exception e) {
                  Log.e("AudioEffects", "Virtualizer failed", e);
               }
            }

            if (EffectHolder.bassBoost == null) {
               try {
                  EffectHolder.bassBoost = new BassBoost(0, audioSessionId);
               } catch (Exception e) {
                  Log.e("AudioEffects", "BassBoost failed", e);
               }
            }

            if (EffectHolder.loudnessEnhancer == null) {
               try {
                  // LoudnessEnhancer's constructor takes only the session id, with no priority
                  // argument.
                  EffectHolder.loudnessEnhancer = new LoudnessEnhancer(audioSessionId);
               } catch (Exception e) {
                  Log.e("AudioEffects", "LoudnessEnhancer failed", e);
               }
            }

            // The preset reverb is an auxiliary effect on the output mix (session 0)
            if (EffectHolder.presetReverb == null) {
               try {
                  EffectHolder.presetReverb = new PresetReverb(0, 0);
               } catch (Exception e) {
                  Log.e("AudioEffects", "PresetReverb failed", e);
               }
            }

            // Answers success even if every constructor failed and left its holder null.
            result.success(null);
            return;
         }
         case "getEnvironmentalReverbId": {
            AudioEffect environmentalReverb = EffectHolder.environmentalReverb;
            // Answers 0 until initEnvironmentalReverb has built the reverb, and again after the
            // effects are released.
            result.success(environmentalReverb != null ? environmentalReverb.getId() : 0);
            return;
         }
         case "getVirtualizerStrength": {
            Virtualizer virtualizer = EffectHolder.virtualizer;
            result.success(virtualizer != null ? (int) virtualizer.getRoundedStrength() : 0);
            return;
         }
         case "setPlayer":
            result.success(null);
            return;
         // Unlike init, this always builds new equalizer, virtualizer and bass boost instances for
         // the given session and enables them, releasing the instances they replace. If a
         // constructor throws, its holder keeps whatever it held before. The band and strength
         // steps below then act on that older instance.
         case "attachEffects": {
            Integer sessionArg = call.argument("audioSessionId");
            int sessionId;
            if (sessionArg != null) {
               sessionId = sessionArg;
            } else {
               sessionId = 1;
            }

            try {
               Equalizer eq = new Equalizer(0, sessionId);
               eq.setEnabled(true);
               // The old equalizer is released only after its replacement exists and is enabled.
               // The holder therefore never points at a released instance.
               if (EffectHolder.equalizer != null) {
                  EffectHolder.equalizer.release();
               }
               EffectHolder.equalizer = eq;
            } catch (Exception e) {
               Log.e("AudioEffects", "Equalizer failed", e);
            }

            try {
               Virtualizer virtualizer = new Virtualizer(0, sessionId);
               virtualizer.setEnabled(true);
               // Android virtualizer strength runs from 0 to 1000, so 100 is one tenth of full
               // strength.
               virtualizer.setStrength((short) 100);
               if (EffectHolder.virtualizer != null) {
                  EffectHolder.virtualizer.release();
               }
               EffectHolder.virtualizer = virtualizer;
            } catch (Exception e) {
               Log.e("AudioEffects", "Virtualizer failed", e);
            }

            try {
               BassBoost boost = new BassBoost(0, sessionId);
               boost.setEnabled(true);
               // Bass boost strength uses the same 0 to 1000 range, so 500 is half strength.
               boost.setStrength((short) 500);
               if (EffectHolder.bassBoost != null) {
                  EffectHolder.bassBoost.release();
               }
               EffectHolder.bassBoost = boost;
            } catch (Exception e) {
               Log.e("AudioEffects", "BassBoost failed", e);
            }

            Equalizer eq = EffectHolder.equalizer;
            if (eq != null) {
               // Default band levels; bands beyond the table are set flat
               short[] defaultLevels = new short[]{1500, -150, 100, -150, 500};
               // The band count comes from the device, so it can differ from the five-entry table.
               short bands = eq.getNumberOfBands();

               for (int band = 0; band < bands; ++band) {
                  short level = 0;
                  // Levels are millibels, so 1500 is +15 dB and -150 is -1.5 dB. With 3 bands,
                  // only 1500, -150 and 100 are used. With 10 bands, bands 5 to 9 get 0.
                  if (band >= 0 && band < defaultLevels.length) {
                     level = defaultLevels[band];
                  }

                  eq.setBandLevel((short) band, level);
               }
            }

            Virtualizer virtualizer = EffectHolder.virtualizer;
            if (virtualizer != null) {
               virtualizer.setStrength((short) 100);
            }

            BassBoost boost = EffectHolder.bassBoost;
            if (boost != null) {
               boost.setStrength((short) 500);
            }

            result.success(null);
            return;
         }
         case "getPresetNames": {
            Equalizer equalizer = EffectHolder.equalizer;
            // With no equalizer the count is 0, and an empty list is answered.
            short presetCount = equalizer != null ? equalizer.getNumberOfPresets() : 0;

            List<String> names = new ArrayList<>();
            for (int loopIndex = 0; loopIndex < presetCount; ++loopIndex) {
               // The holder is read again on each pass, and null names are skipped. The list can
               // therefore hold fewer than presetCount names, and a list position then need not
               // match the preset index that setPreset expects.
               Equalizer current = EffectHolder.equalizer;
               if (current != null) {
                  String name = current.getPresetName((short) loopIndex);
                  if (name != null) {
                     names.add(name);
                  }
               }
            }

            result.success(names);
            return;
         }
         case "initEnvironmentalReverb": {
            // Read but unused: the reverb is attached to the output mix (session 0)
            Integer audioSessionId = call.argument("audioSessionId");
            // Built only once, so later calls keep the existing reverb. It is not enabled here;
            // enableEnvironmentalReverb does that.
            if (EffectHolder.environmentalReverb == null) {
               try {
                  EffectHolder.environmentalReverb = new EnvironmentalReverb(0, 0);
               } catch (Exception e) {
                  Log.e("AudioEffects", "EnvironmentalReverb failed", e);
               }
            }

            result.success(null);
            return;
         }
         case "setBandLevelValue": {
            Integer bandIndex = call.argument("bandIndex");
            Integer value = call.argument("value");
            // Both arguments are required. Unlike the other setters, a missing one is an
            // INVALID_ARGUMENT error rather than a 0 default.
            if (bandIndex != null && value != null) {
               int band = bandIndex;
               int level = value;
               Equalizer equalizer = EffectHolder.equalizer;
               if (equalizer != null) {
                  // Band and level are narrowed to short. The level is in millibels, so 600 is +6
                  // dB.
                  equalizer.setBandLevel((short) band, (short) level);
               }

               result.success(null);
            } else {
               result.error("INVALID_ARGUMENT", "bandIndex or value is null", null);
            }

            return;
         }
         case "setBassBoostStrength": {
            Integer strengthArg = call.argument("value");
            int strength = strengthArg != null ? strengthArg.intValue() : 0;

            BassBoost bassBoost = EffectHolder.bassBoost;
            if (bassBoost != null) {
               // Narrowed to short. The platform range for this strength is 0 to 1000.
               bassBoost.setStrength((short) strength);
            }

            result.success(null);
            return;
         }
         case "getBandLevel": {
            Integer bandIndex = call.argument("bandIndex");
            if (bandIndex != null) {
               int band = bandIndex;
               Equalizer equalizer = EffectHolder.equalizer;
               // Answers 0 both for a flat band and for a missing equalizer.
               result.success(equalizer != null ? (int) equalizer.getBandLevel((short) band) : 0);
               return;
            }

            result.error("INVALID_ARGUMENT", "bandIndex is null", null);
            return;
         }
         case "setEnvironmentalReverbProperties": {
            Map params = call.argument("params");
            if (params != null) {
               try {
                  EnvironmentalReverb environmentalReverb = EffectHolder.environmentalReverb;
                  // With no reverb, nothing is set but success is still answered.
                  if (environmentalReverb != null) {
                     // A fresh Settings is filled, so any key missing from params resets that
                     // field instead of keeping its current value. For example, {roomLevel: -1000}
                     // sets decayTime, decayHFRatio, diffusion and density to 1000 and every other
                     // field to 0.
                     EnvironmentalReverb.Settings settings = new EnvironmentalReverb.Settings();
                     // A value that is not an Integer throws inside this try. The whole update is
                     // then skipped, and SET_ERROR is answered.
                     Integer roomLevel = (Integer) params.get("roomLevel");
                     settings.roomLevel = roomLevel != null ? (short) roomLevel.intValue() : (short) 0;
                     Integer roomHFLevel = (Integer) params.get("roomHFLevel");
                     settings.roomHFLevel = roomHFLevel != null ? (short) roomHFLevel.intValue() : (short) 0;
                     Integer decayTime = (Integer) params.get("decayTime");
                     settings.decayTime = decayTime != null ? decayTime.intValue() : 1000;
                     Integer decayHFRatio = (Integer) params.get("decayHFRatio");
                     settings.decayHFRatio = decayHFRatio != null ? (short) decayHFRatio.intValue() : (short) 1000;
                     Integer reflectionsLevel = (Integer) params.get("reflectionsLevel");
                     settings.reflectionsLevel = reflectionsLevel != null ? (short) reflectionsLevel.intValue() : (short) 0;
                     Integer reflectionsDelay = (Integer) params.get("reflectionsDelay");
                     settings.reflectionsDelay = reflectionsDelay != null ? reflectionsDelay.intValue() : 0;
                     Integer reverbLevel = (Integer) params.get("reverbLevel");
                     settings.reverbLevel = reverbLevel != null ? (short) reverbLevel.intValue() : (short) 0;
                     Integer reverbDelay = (Integer) params.get("reverbDelay");
                     settings.reverbDelay = reverbDelay != null ? reverbDelay.intValue() : 0;
                     Integer diffusion = (Integer) params.get("diffusion");
                     settings.diffusion = diffusion != null ? (short) diffusion.intValue() : (short) 1000;
                     Integer density = (Integer) params.get("density");
                     settings.density = density != null ? (short) density.intValue() : (short) 1000;
                     // Range errors thrown by setProperties also land in the catch below and
                     // produce SET_ERROR.
                     environmentalReverb.setProperties(settings);
                  }
               } catch (Exception e) {
                  Log.e("AudioEffects", "Set EnvironmentalReverb properties failed", e);
                  result.error("SET_ERROR", "Failed to set properties", null);
                  return;
               }

               result.success(null);
               return;
            }

            result.error("INVALID_ARGUMENT", "params is null", null);
            return;
         }
         case "setReverbPreset": {
            Integer presetArg = call.argument("value");
            // A missing value selects reverb preset 0.
            int preset = presetArg != null ? presetArg.intValue() : 0;

            PresetReverb presetReverb = EffectHolder.presetReverb;
            if (presetReverb != null) {
               presetReverb.setPreset((short) preset);
            }

            result.success(null);
            return;
         }
         default:
            break;
         }
      }

      // Reached for a null method name and for any name not matched above.
      result.notImplemented();
   }
}
