/*
 * Every public event method goes through onEvent. onEvent builds a map holding articleID and uid,
 * plus one extra entry for the comment and playVideo events only, and sends it through Umeng's
 * MobclickAgent with IxyApp.app as the context.
 */
package com.raltetix.news.xinyu;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Article events, reported to Umeng with the article, the user and the event's own value.
 */
public class SHWAnalyticsHelper {

    public static void eventComeIn(int articleID, int uid) {
        onEvent("comeIn", articleID, uid, null, null);
    }

    public static void eventLeave(int articleID, int uid) {
        onEvent("leave", articleID, uid, null, null);
    }

    public static void eventPraise(int articleID, int uid) {
        onEvent("praise", articleID, uid, null, null);
    }

    public static void eventForward(int articleID, int uid) {
        onEvent("forward", articleID, uid, null, null);
    }

    public static void eventComment(int articleID, int uid, String comment) {
        onEvent("comment", articleID, uid, "comment", comment);
    }

    public static void eventPlayVideo(int articleID, int uid, String playVideo) {
        onEvent("playVideo", articleID, uid, "playVideo", playVideo);
    }

    private static void onEvent(String event, int articleID, int uid, String key, String value) {
        Map<String, Object> map = new HashMap<>();
        map.put("articleID", articleID);
        map.put("uid", uid);
        // The four events that have no value pass a null key, so their map holds only articleID
        // and uid. A comment event instead gives, for example, {articleID=7, uid=3,
        // comment="nice"}.
        if (key != null) {
            map.put(key, value);
        }
        MobclickAgent.onEventObject(IxyApp.app, event, map);
    }
}
