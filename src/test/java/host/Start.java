/*
 * Runs as a JUnit test so that Robolectric builds the sandbox, and reads the system properties
 * script and music. The music files are copied into a temporary folder of the same name, so the
 * program may change them while the source stays as it was. A provider over that copy is then
 * registered under MediaStore's authority. One Dart instance, made by hand rather than as a rule,
 * carries every script line, and run destroys its activity at the end.
 */
package host;

import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import mediastore.AudioFolderProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Starts the program under Robolectric and plays the Dart side from a script:
 * mvn -q test -Dtest=Start -Dscript=FILE [-Dmusic=FOLDER]
 * Each line is "channel method [JSON arguments]", "wait N" (N ms of the main looper's clock) or a
 * "#" comment. Each reply is printed, then every call that the platform sent to Dart meanwhile.
 * The media library lists the audio files of a copy of the music folder, which $MUSIC names.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        File music = null;
        if (System.getProperty("music") != null) {
            File source = new File(System.getProperty("music"));
            music = new File(Files.createTempDirectory("start").toFile(), source.getName());
            music.mkdir();
            // Only the folder's direct entries are copied.
            for (File file : source.listFiles()) {
                Files.copy(file.toPath(), new File(music, file.getName()).toPath());
            }
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new AudioFolderProvider(music));
        }
        // Not a rule here, so its activity is destroyed by hand after the last line.
        Dart dart = new Dart();
        for (String line : Files.readAllLines(new File(System.getProperty("script")).toPath())) {
            // $MUSIC becomes the copy's path, or the text "null" when no music property was given.
            line = line.trim().replace("$MUSIC", String.valueOf(music));
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // A limit of 3 keeps JSON that contains spaces whole: "mediastore_plugin
            // getDeviceMusic {"minSize": 0}" splits into channel, method and JSON.
            String[] parts = line.split("\\s+", 3);
            System.out.println("> " + line);
            if (parts[0].equals("wait")) {
                dart.waitMs(Long.parseLong(parts[1]));
            } else {
                Object arguments = parts.length > 2 ? plain(new JSONTokener(parts[2]).nextValue()) : null;
                System.out.println("  = " + dart.call(parts[0], parts[1], arguments));
            }
            // Printed after every line, waits included, so calls fired by timers show under the
            // wait that ran them.
            for (BinaryMessenger.DartCall call : dart.sent()) {
                System.out.println("  dart <- " + call);
            }
        }
        dart.controller.destroy();
    }

    /** JSON as Flutter's codec hands it over: maps, lists, Integer or Long, Double, Boolean, String. */
    private static Object plain(Object json) throws Exception {
        // Converted depth first, so nested objects and arrays become nested maps and lists.
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(plain(array.get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes Java null; other values pass through unchanged.
        return json == JSONObject.NULL ? null : json;
    }
}
