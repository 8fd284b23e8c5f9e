/*
 * Bridges native code to Dart over one method channel. registerWith builds the channel on the
 * engine's Dart executor and stores it in a static field. The static sendToFlutter then uses that
 * field to push an article-open request to Dart as a JSON string with "view" and "id" keys,
 * ignoring the reply. registerWith must run before sendToFlutter, since the channel field is
 * assigned only there.
 */
package com.raltetix.news.xinyu.plugin;

import android.text.TextUtils;
import android.util.Log;

import com.raltetix.news.xinyu.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UrlToAppPlugin implements MethodChannel.MethodCallHandler {

    public static final String CHANNEL = "com.raltetix.news.xinyu/url_to_flutter";
    /**
     * Static so sendToFlutter can reach it without an instance; each registerWith call replaces
     * it, so the latest engine receives messages.
     */
    public static MethodChannel channelToFlutter;
    private MainActivity activity;

    private UrlToAppPlugin(MainActivity activity) {
        this.activity = activity;
    }

    public static void registerWith(FlutterEngine flutterEngine, MainActivity activity) {
        //注入Flutter端的原生方法
        channelToFlutter = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL);
        //设置回调函数，用于接收Flutter传送到原生调用函数
        channelToFlutter.setMethodCallHandler(new UrlToAppPlugin(activity));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        //接收Flutter端"invokeMethod"方法传送的参数
    }

    /**
     * 原生调用flutter方法，传递消息的方法
     */
    public static void sendToFlutter(String articleType, String articleID) {
        // A null or empty type or id drops the message, so Dart never gets a half-filled request.
        if (TextUtils.isEmpty(articleType) || TextUtils.isEmpty(articleID)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("view", articleType);
        // Only ids containing "http" are URL-decoded, turning escapes such as %2F into /; other
        // ids pass through unchanged, and on a decoding error the id is kept as it was.
        if (articleID.contains("http")) {
            try {
                articleID = URLDecoder.decode(articleID, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("123", "========urlDecode==解码错误===========" + e.getMessage());
            }
        }
        map.put("id", articleID);
        // Dart receives one string such as {"view":"news","id":"42"} rather than a map.
        JSONObject jsonObject = new JSONObject(map);

        channelToFlutter.invokeMethod(
                "openAppToArticle",
                jsonObject.toString(),
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                    }

                    @Override
                    public void notImplemented() {
                    }
                });
    }
}
