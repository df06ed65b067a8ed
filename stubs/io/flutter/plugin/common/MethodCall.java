// Stand-in for Flutter's MethodCall (the Flutter engine is not served by any registry): a method
// name and its arguments, as the stand-in messenger hands them over, with no codec.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The value under key when the arguments are a map; null without arguments. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        // Flutter's MethodCall also reads keys from a JSONObject, while here any argument that is
        // not a map throws.
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        throw new ClassCastException("arguments are not a map: " + arguments);
    }

    @Override
    public String toString() {
        return method + " " + arguments;
    }
}
