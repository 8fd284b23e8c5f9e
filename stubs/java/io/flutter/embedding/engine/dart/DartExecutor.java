/*
 * Stand-in for the Flutter embedding's DartExecutor, the messenger between native and Dart.
 * Messages are passed as objects (no codec). Its Dart side is the smallest entry the console and
 * the tests need: invokeFromDart sends a method call on a channel as a Flutter page would, and
 * a DartListener hears every call native sends to Dart (with none set, Dart answers
 * notImplemented, as Flutter does for a channel Dart does not handle).
 */
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {

    public interface DartListener {
        void onMethodCall(String channel, MethodCall call, MethodChannel.Result result);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartListener dartListener;

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        if (dartListener == null) {
            callback.notImplemented();
        } else {
            // Answers within this call, on the caller's thread; Flutter delivers replies later, on
            // the platform thread.
            dartListener.onMethodCall(channel, call, callback);
        }
    }

    /** Dart side: what native sends to Dart goes to this listener. */
    public void setDartListener(DartListener listener) {
        dartListener = listener;
    }

    /** Dart side: sends a method call on a channel; an unhandled channel answers notImplemented. */
    public void invokeFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }
}
