/*
 * Forwards article analytics events from Flutter to SHWAnalyticsHelper: entering and leaving an
 * article, praise, forward, comment and video play. Each call's arguments map supplies the article
 * id, an optional user id and, for two of the events, a comment or video value. Both ids are
 * parsed once, and the method name then selects which helper event fires. On success the reply
 * carries the method name; unknown names get notImplemented; parse or helper failures get an error
 * carrying the exception text.
 */
package com.raltetix.news.xinyu.plugin;

import android.util.Log;

import com.raltetix.news.xinyu.MainActivity;
import com.raltetix.news.xinyu.SHWAnalyticsHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class SHWAnalyticsPlugin implements MethodChannel.MethodCallHandler {
    // MethodChannel的名字需要和Flutter侧保持一致
    public static final String CHANNEL = "com.raltetix.news.xinyu/shwanalytics";
    private MainActivity activity;
    /**
     * Static, and replaced on every registerWith call.
     */
    static MethodChannel channel;

    private SHARE_MEDIA[] platForms = {
            SHARE_MEDIA.WEIXIN,           // weixin
            SHARE_MEDIA.WEIXIN_CIRCLE, // wxcircle
            SHARE_MEDIA.QQ,             // qq
            SHARE_MEDIA.QZONE,          // qzone
            SHARE_MEDIA.SINA            // sina
    };

    private SHWAnalyticsPlugin(MainActivity activity) {
        this.activity = activity;
    }
    // 注册
    public static void registerWith(FlutterEngine flutterEngine, MainActivity activity) {
        channel = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL);
        SHWAnalyticsPlugin instance = new SHWAnalyticsPlugin(activity);
        channel.setMethodCallHandler(instance);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Every method requires an articleID; without one the call is answered with an error.
        Map<String, Object> map = call.arguments();
        Object articleIDObj = map.get("articleID");
        Object uidObj = map.get("uid");
        // comment and playVideo are read for every call but are used only by their own branches.
        Object comment = map.get("comment");
        Object playVideo = map.get("playVideo");

        if (articleIDObj == null) {
            result.error("articleID", "articleID is required", null);
            return;
        }
        int articleID;
        try {
            // articleID and uid must be decimal integer strings; a parse failure is answered with
            // an error. A missing uid counts as 0.
            articleID = Integer.parseInt(articleIDObj.toString());
            int uid = 0;
            if (uidObj != null) {
                uid = Integer.parseInt(uidObj.toString());
            }

            // Even an unknown method name still needs a valid articleID: a missing or unparsable
            // one is answered with an error rather than with notImplemented.
            if (call.method.equals("comeIn")) {
                // For example, articleID "42" with no uid fires eventComeIn(42, 0).
                SHWAnalyticsHelper.eventComeIn(articleID, uid);
                Log.e("123", "android端==comeIn===========");
                result.success(call.method);
            } else if (call.method.equals("leave")) {
                SHWAnalyticsHelper.eventLeave(articleID, uid);
                Log.e("123", "android端==leave===========");
                result.success(call.method);
            } else if (call.method.equals("praise")) {
                Log.e("123", "android端==praise===========");
                SHWAnalyticsHelper.eventPraise(articleID, uid);
                result.success(call.method);
            } else if (call.method.equals("forward")) {
                Log.e("123", "android端==forward===========");
                SHWAnalyticsHelper.eventForward(articleID, uid);
                result.success(call.method);
            } else if (call.method.equals("comment")) {
                Log.e("123", "android端==comment===========");
                // comment must be present for this method, otherwise the NullPointerException is
                // answered with an error.
                SHWAnalyticsHelper.eventComment(articleID, uid, comment.toString());
                result.success(call.method);
            } else if (call.method.equals("playVideo")) {
                // playVideo must be present; a missing value throws NullPointerException, which
                // the catch answers with an error. Unlike the other branches, this one logs
                // nothing.
                SHWAnalyticsHelper.eventPlayVideo(articleID, uid, playVideo.toString());
                result.success(call.method);
            } else {
                result.notImplemented();
                Log.e("123", "没有匹配到Method");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The error code is the method name and the message is the exception's toString, for
            // example a NumberFormatException when articleID is "abc".
            result.error(call.method, e.toString(), null);
        }
    }
}
