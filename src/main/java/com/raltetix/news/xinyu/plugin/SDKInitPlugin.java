/*
 * Records the user's agreement as a boolean in the activity's private preferences, reports it
 * back, and starts the application's SDK setup once agreement is given. Flutter calls agree to
 * store the flag and run IxyApp.app.initSDK, and isAgreed to read the flag back, which defaults to
 * false. registerWith creates two channels, each with its own handler instance, and both answer
 * the same methods.
 */
package com.raltetix.news.xinyu.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.raltetix.news.xinyu.IxyApp;
import com.raltetix.news.xinyu.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * sdk初始化插件
 */
public class SDKInitPlugin implements MethodChannel.MethodCallHandler {
    private MainActivity activity;

    // MethodChannel的名字需要和Flutter侧保持一致
    public static final String CHANNEL_TO_FLUTTER = "com.raltetix.news.xinyu/sdk_native_to_flutter";
    public static final String CHANNEL_TO_NATIVE = "com.raltetix.news.xinyu/sdk_flutter_to_native";

    /**
     * Both channels are static and are overwritten by each registerWith call.
     */
    static MethodChannel channelToNative;
    static MethodChannel channelToFlutter;

    private SDKInitPlugin(MainActivity activity) {
        this.activity = activity;
    }

    public static void registerWith(FlutterEngine flutterEngine, MainActivity activity) {
        channelToNative = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL_TO_NATIVE);
        channelToNative.setMethodCallHandler(new SDKInitPlugin(activity));

        channelToFlutter = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL_TO_FLUTTER);
        SDKInitPlugin instanceChannel = new SDKInitPlugin(activity);
        channelToFlutter.setMethodCallHandler(instanceChannel);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            if ("agree".equals(call.method)) {
                SharedPreferences prefs = activity.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
                // apply writes to disk asynchronously but updates the in-memory value at once, so
                // an isAgreed call made straight afterwards already sees true.
                prefs.edit().putBoolean("key_agreed", true).apply();
                // The reply is sent before initSDK runs, so Flutter receives it even if
                // initialization then throws.
                result.success(null);
                IxyApp.app.initSDK();
                Log.i("123", "native:" + "======" + "agree()");
            } else if ("isAgreed".equals(call.method)) {
                SharedPreferences prefs = activity.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);

                boolean value = prefs.getBoolean("key_agreed", false);
                result.success(value);
                Log.i("123", "native:" + "======" + "isAgreed：" + value);
            } else {
                result.notImplemented();
            }
        } catch (Exception ignore) {

        }
    }
}
