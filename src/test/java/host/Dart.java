/*
 * The field initialisers build and set up the activity when the rule is constructed, so each test
 * gets its own activity and plugins before its body runs. call hands a MethodCall to the messenger
 * and then keeps idling the main looper, because a reply may be posted there from a background
 * thread. sent keeps a cursor into the messenger's list of calls to Dart, so each look returns
 * only new calls. The activity is destroyed by the rule's after, or by hand where Dart is not used
 * as a rule.
 */
package host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The Dart side under Robolectric: starts HostActivity, sends method calls on its channels, lets
 * the main looper run until each reply comes, and reads the calls that the platform sent to Dart.
 * As a test rule it destroys the activity after the test, which detaches every plugin.
 */
public final class Dart extends ExternalResource {
    /**
     * setup takes the activity through its lifecycle up to resumed, so plugins are already
     * attached to it.
     */
    public final ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
    public final HostActivity activity = controller.get();
    public final BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor();
    /**
     * The number of the messenger's calls to Dart that sent has already handed out.
     */
    private int seen;

    @Override
    protected void after() {
        controller.destroy();
    }

    /** The plugin of that class that HostActivity added. */
    public <T extends FlutterPlugin> T plugin(Class<T> pluginClass) {
        // get matches by instance and gives null when none matches; casting null also gives null.
        return pluginClass.cast(activity.getFlutterEngine().getPlugins().get(pluginClass));
    }

    /** One reply: a value, an error, or not implemented; how often and on which thread it came. */
    public static final class Reply implements MethodChannel.Result {
        public boolean done;
        /**
         * Counts every answer, so a test can catch a second reply to one call.
         */
        public int answers;
        /**
         * The thread of the last answer, so a test can check where the reply came from.
         */
        public Thread thread;
        public boolean notImplemented;
        public Object value;
        public String code;
        public String message;

        private void answered() {
            done = true;
            answers++;
            thread = Thread.currentThread();
        }

        @Override
        public void success(Object result) {
            value = result;
            answered();
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            code = errorCode;
            message = errorMessage;
            answered();
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answered();
        }

        @Override
        public String toString() {
            return !done ? "no reply" : notImplemented ? "not implemented" : code != null ? "error " + code + ": " + message : String.valueOf(value);
        }
    }

    public static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Keys sit at even positions and values at odd ones: args("a", 1, "b", 2) gives {a=1,
        // b=2}. An odd count throws at i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        messenger.send(channel, new MethodCall(method, arguments), reply);
        // Returns with done still false if no reply came within ten seconds; toString then shows
        // "no reply".
        until(() -> reply.done);
        return reply;
    }

    /** Runs the main looper, for up to ten seconds, until done holds; background work ends there. */
    public void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        // Idles once before the first check, so posted work runs even when done already holds.
        shadowOf(getMainLooper()).idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                // Sleeping in real time gives background threads room to post their results to the
                // looper.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Lets ms of the main looper's clock pass. */
    public void waitMs(long ms) {
        // Advances the looper's clock and runs messages that fall due, without sleeping in real
        // time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The calls that the platform sent to Dart since the last look, in order. */
    public List<BinaryMessenger.DartCall> sent() {
        List<BinaryMessenger.DartCall> all = messenger.sentToDart;
        // A copy, so later sends do not change the list returned.
        List<BinaryMessenger.DartCall> fresh = new ArrayList<>(all.subList(seen, all.size()));
        seen = all.size();
        return fresh;
    }

    /** The methods of the calls sent to Dart since the last look. */
    public List<String> sentMethods() {
        List<String> methods = new ArrayList<>();
        for (BinaryMessenger.DartCall call : sent()) {
            methods.add(call.call.method);
        }
        return methods;
    }
}
