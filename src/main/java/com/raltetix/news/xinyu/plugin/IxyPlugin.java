/*
 * Handles the homeBack call from Flutter by sending the activity's task to the background instead
 * of finishing it, then replies with the method name. registerWith creates the static channel and
 * binds a handler that holds the activity.
 */
package com.raltetix.news.xinyu.plugin;

import android.util.Log;

import com.raltetix.news.xinyu.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class IxyPlugin implements MethodChannel.MethodCallHandler {
    private static String TAG = "IxyPlugin";
    private final MainActivity activity;

    static MethodChannel channelToNative;

    public final static String CHANNEL_TO_NATIVE = "com.raltetix.news.xinyu/ixy_flutter_to_native";

    private IxyPlugin(MainActivity activity) {
        this.activity = activity;
    }

    public static void registerWith(FlutterEngine flutterEngine, MainActivity activity) {
        channelToNative = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL_TO_NATIVE);
        IxyPlugin instance = new IxyPlugin(activity);
        channelToNative.setMethodCallHandler(instance);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            if ("homeBack".equals(call.method)) {
                // With false, the call only acts when this activity is the root of its task;
                // otherwise it returns false, and the reply below is still sent.
                activity.moveTaskToBack(false);
                result.success(call.method);
            }
        } catch (Exception e) {
            // Other method names and any exception produce no reply; the exception message is only
            // logged.
            Log.e(TAG, e.getMessage());
        }

    }
}
