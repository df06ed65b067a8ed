/*
 * Plays one audio source at a time for the Dart side over the "my_player" channel, with a single
 * MediaPlayer that lives as long as the plugin. Each call is a command: "play" resets the player
 * and prepares the path asynchronously, "start", "pause" and "seekTo" drive playback, and the rest
 * read state or set speed, volume and aux effects. While the player plays, ProgressTask is posted
 * on the main-thread handler and pushes onProgress events over the same channel. The channel must
 * be set by onAttachedToEngine before any call or event, and detach removes the task before the
 * player is released.
 */
package app.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * This plugin handles all actions related to playing a sound using the Android MediaPlayer API
 */
public final class AudioPlayerPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Set when the engine attaches; the handler and the detach path both read it afterwards.
     */
    public MethodChannel channel;
    /**
     * Application context from the binding; only the header-carrying setDataSource overload in
     * "play" needs it.
     */
    public Context context;
    /**
     * One player serves every track: "play" resets and reloads it rather than creating a new one,
     * and detach releases it.
     */
    public final MediaPlayer player = new MediaPlayer();
    // Handler for progress updates
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * With 1000 ms, a track that plays for 10 s yields about ten onProgress events.
     */
    public final long progressIntervalMs = 1000L;

    /**
     * Posted on the main handler at "start", and removed before a seek and on detach.
     */
    public final ProgressTask progressTask = new ProgressTask(this);

    @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // The name must match the channel the Dart side opens; calls and the onError and
        // onProgress events share it.
        channel = new MethodChannel(binding.getBinaryMessenger(), "my_player");
        channel.setMethodCallHandler(this);
        context = binding.getApplicationContext();
        player.setAudioSessionId(1);
    }

    @Override
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // The progress task is removed before release so no queued progress update runs once the
        // player is released.
        channel.setMethodCallHandler(null);
        // Clean up handler when plugin detached
        handler.removeCallbacks(progressTask);
        player.release();
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // A null method name falls through to the default branch and is answered as not
        // implemented.
        switch (call.method != null ? call.method : "") {
            case "play":
                // path is required; headers is optional and, when present, maps header names to
                // values for the request.
                String path = call.argument("path");
                Map<String, String> headers = call.argument("headers");
                if (path != null) {
                    try {
                        // reset returns the player to the idle state, which setDataSource requires
                        // when the player is reused for another track.
                        player.reset();
                        // Headers can only be sent through the Uri overload, so the path is parsed
                        // as a Uri only when headers are given.
                        if(headers!=null)
                        {
                            Uri uri = Uri.parse(path);
                            player.setDataSource(context, uri, headers);
                        }
                        else
                        {
                            // The string overload takes the path as given, as a file path or URL.
                            player.setDataSource(path);
                        }
                        // prepareAsync returns before preparation ends, and the outcome arrives
                        // later through the listeners set below.
                        player.prepareAsync();

                        player.setOnPreparedListener(new PlayerPreparedListener(this));
                        player.setOnCompletionListener(new PlayerCompletionListener(this));
                        player.setOnErrorListener(new PlayerErrorListener(this));
                        player.setOnSeekCompleteListener(new PlayerSeekListener(this));

                        // Success here only means loading began; readiness, completion and errors
                        // come later through the listeners.
                        result.success(null);
                    } catch (Exception e) {
                        // Load failures are pushed to Dart as an onError event, and the call
                        // itself still succeeds, so "play" only returns an error when the path is
                        // missing.
                        Map<String, Object> errorMap = MapsKt.mapOf(
                                new Pair<>("code", "PLAY_ERROR"),
                                new Pair<>("message", e.getMessage()),
                                new Pair<>("path", path)
                        );
                        // The null callback sends the event without waiting for a reply from Dart.
                        channel.invokeMethod("onError", errorMap, null);
                        result.success(null);
                    }
                } else {
                    // Only a missing path makes "play" fail to the caller.
                    result.error("NO_PATH", "Path is null", null);
                }
                break;

            case "start":
                // The isPlaying guard stops a second progress task from being posted while
                // playback is already running.
                if (!player.isPlaying()) {
                    player.start();
                    // Start progress updates
                    handler.post(progressTask);
                }
                result.success(null);
                break;

            case "pause":
                if (player.isPlaying()) {
                    // The progress task is not removed here; its next run sees the paused player
                    // and does not post itself again.
                    player.pause();
                }
                result.success(null);
                break;

            case "seekTo":
                // Position is read as an Integer, so the Dart value is expected in milliseconds
                // that fit in an int, e.g. 90000 for 1:30.
                Integer position = call.argument("position");
                if (position != null) {
                    try {
                        // Progress updates stop before the seek; the boxed position is unboxed to
                        // an int in milliseconds.
                        handler.removeCallbacks(progressTask);
                        player.seekTo(position);
                        result.success(null);
                    } catch (Exception e) {
                        result.error("SEEK_ERROR", e.getMessage(), null);
                    }
                } else {
                    result.error("NO_POSITION", "Position is null", null);
                }
                break;

            case "isPlaying":
                // Answers a boolean straight from the player, without touching the progress task.
                result.success(player.isPlaying());
                break;

            case "setSpeed":
                // Get speed parameter from flutter
                Double speed = call.argument("speed");

                try {
                    // Get current playback params
                    PlaybackParams params = player.getPlaybackParams();
                    // Set new speed
                    params.setSpeed(speed != null ? speed.floatValue() : 1.0f);
                    player.setPlaybackParams(params);
                    result.success(null);
                } catch (Exception e) {
                    // Any failure from reading or applying the params is answered as SPEED_ERROR
                    // with the exception message.
                    result.error("SPEED_ERROR", e.getMessage(), null);
                }
                break;

            case "setVolume":
                // Get volume parameters from flutter
                Double leftVolume = call.argument("leftVolume");
                Double rightVolume = call.argument("rightVolume");

                try {
                    // Each channel that is missing defaults to full volume, 1.0.
                    float left = leftVolume != null ? leftVolume.floatValue() : 1.0f;
                    float right = rightVolume != null ? rightVolume.floatValue() : 1.0f;

                    // The two values scale the left and right channels separately, e.g. 0.5 and
                    // 1.0 halves only the left side.
                    player.setVolume(left, right);
                    result.success(null);
                } catch (Exception e) {
                    result.error("VOLUME_ERROR", e.getMessage(), null);
                }
                break;
            case "getProgress":
                // Both values are in milliseconds; the duration is -1 while no duration is
                // available.
                Map<String, Object> progressData = MapsKt.mapOf(
                        new Pair<>("progress", player.getCurrentPosition()),
                        new Pair<>("duration", player.getDuration())
                );
                // The keys match the onProgress events, so the Dart side can read both with the
                // same code.
                result.success(progressData);
                break;
            case "attachPresetReverb":
                // An absent reverbId is treated as 0, and 0 attaches nothing but still answers
                // success.
                int presetReverbId = 0;
                Integer reverbId = call.argument("reverbId");
                if (reverbId != null) {
                    presetReverbId = reverbId;
                }
                if (presetReverbId != 0) {
                    try {
                        // A non-zero id is handed to attachAuxEffect as is; any failure is
                        // answered with the method's own name as the error code.
                        player.attachAuxEffect(presetReverbId);
                        // A send level of 1.0 routes the full signal into the attached effect.
                        player.setAuxEffectSendLevel(1.0f);
                        result.success(null);
                    } catch (Exception e) {
                        result.error("attachPresetReverb", e.getMessage(), null);
                    }
                } else {
                    result.success(null);
                }
                break;
            case "attachEnvironmentalReverb":
                // Unlike the preset case, 0 is passed on here, and an effect id of 0 detaches the
                // current aux effect.
                int environmentalReverbId = 0;
                Integer reverbId2 = call.argument("reverbId");
                if (reverbId2 != null) {
                    environmentalReverbId = reverbId2;
                }
                try {
                    // A failure here is answered with the method name as the error code, as in the
                    // preset case.
                    player.attachAuxEffect(environmentalReverbId);
                    player.setAuxEffectSendLevel(1.0f);
                    result.success(null);
                } catch (Exception e) {
                    result.error("attachEnvironmentalReverb", e.getMessage(), null);
                }
                break;
            default:
                result.notImplemented();
        }
    }
}
