// Stand-in for Flutter's BinaryMessenger (the Flutter engine is not served by any registry). Calls
// go by channel name, with no codec. It is also the Dart side's one entry: send(...) delivers a
// method call to the platform handler of a channel and hands back its reply, and sentToDart holds,
// in order, every call that platform code sent to Dart with invokeMethod.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BinaryMessenger {
    /** One call that platform code sent to Dart. */
    public static final class DartCall {
        public final String channel;
        public final MethodCall call;

        DartCall(String channel, MethodCall call) {
            this.channel = channel;
            this.call = call;
        }

        @Override
        public String toString() {
            return channel + " " + call;
        }
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public final List<DartCall> sentToDart = new ArrayList<>();

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** No Dart handler answers here, so a callback hears notImplemented, as from Dart without one. */
    void sendToDart(String channel, MethodCall call, MethodChannel.Result callback) {
        sentToDart.add(new DartCall(channel, call));
        if (callback != null) {
            callback.notImplemented();
        }
    }

    /**
     * The Dart side's call: a channel without a handler answers notImplemented, and an exception
     * thrown by the handler answers the error "error", as Flutter's engine does.
     */
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, reply);
        } catch (RuntimeException e) {
            // The details are null here, while Flutter's engine also sends the exception's stack
            // trace with the error.
            reply.error("error", e.getMessage(), null);
        }
    }
}
