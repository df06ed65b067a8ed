/*
 * Starts the Flutter UI and registers the app's platform plugins with its engine, one instance
 * each.
 */
package host;

import app.audio.AudioEffectsPlugin;
import app.audio.AudioPlayerPlugin;
import app.audio.AudioVisualizerPlugin;
import app.audio.DynamicsProcessingPlugin;
import app.audio.LyricsOverlayPlugin;
import app.audio.MediaStorePlugin;
import app.audio.MusicTagPlugin;
import app.audio.SystemUiPlugin;
import app.notify.NotificationHelper;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's activity: the Flutter host that every platform plugin is added to.
 */
public class HostActivity extends FlutterActivity {
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // The super call runs first, so the default plugin registration happens before these are
        // added.
        super.configureFlutterEngine(flutterEngine);
        // Adding a plugin attaches it to the engine at once, so each sets up its channel here; the
        // order only decides the order of attachment.
        flutterEngine.getPlugins().add(new AudioPlayerPlugin());
        flutterEngine.getPlugins().add(new MediaStorePlugin());
        flutterEngine.getPlugins().add(new MusicTagPlugin());
        flutterEngine.getPlugins().add(new AudioEffectsPlugin());
        flutterEngine.getPlugins().add(new DynamicsProcessingPlugin());
        flutterEngine.getPlugins().add(new LyricsOverlayPlugin());
        flutterEngine.getPlugins().add(new SystemUiPlugin());
        flutterEngine.getPlugins().add(new AudioVisualizerPlugin());
        flutterEngine.getPlugins().add(new NotificationHelper());
    }
}
