/*
 * Answers the Flutter side's openedHomeEvent call. When the home page reports it has opened, the
 * view and id stored on IxyApp.app are forwarded through UrlToAppPlugin and then cleared, so each
 * stored pair is sent at most once. registerWith creates the static channel and installs the
 * handler, and it must run before any call can arrive.
 */
package com.raltetix.news.xinyu.plugin;

import android.text.TextUtils;
import android.util.Log;

import com.raltetix.news.xinyu.IxyApp;
import com.raltetix.news.xinyu.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * flutter页面回调原生插件
 */
public class FlutterPageEventPlugin implements MethodChannel.MethodCallHandler {
    // MethodChannel的名字需要和Flutter侧保持一致
    public static final String CHANNEL = "com.raltetix.news.xinyu/flutter_to_native_event";
    private MainActivity activity;
    /**
     * Static, and replaced on every registerWith call, so it refers to the channel of the most
     * recently registered engine.
     */
    public static MethodChannel channelToFlutter;

    private FlutterPageEventPlugin(MainActivity activity) {
        this.activity = activity;
    }

    // 注册
    public static void registerWith(FlutterEngine flutterEngine, MainActivity activity) {
        channelToFlutter = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL);
        FlutterPageEventPlugin instance = new FlutterPageEventPlugin(activity);
        channelToFlutter.setMethodCallHandler(instance);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            if (call.method.equals("openedHomeEvent")) {
                // Both values must be non-empty; if either one is empty, nothing is sent and
                // neither value is cleared.
                if (!TextUtils.isEmpty(IxyApp.app.view) && !TextUtils.isEmpty(IxyApp.app.id)) {
                    UrlToAppPlugin.sendToFlutter(IxyApp.app.view, IxyApp.app.id);
                    Log.e("123", "android端==sendToFlutter=====111======");
                    IxyApp.app.view = "";
                    IxyApp.app.id = "";
                }
                Log.e("123", "android端==FlutterPageEventPlugin===========");
                // Other method names get no reply, and an exception is only printed without a
                // reply being sent.
                result.success(call.method);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
