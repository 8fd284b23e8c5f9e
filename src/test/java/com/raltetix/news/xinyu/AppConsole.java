/*
 * Reads commands from standard input one line at a time and sends each one into the running
 * activity's Flutter engine as if Dart had made the call. After each command it lets the main
 * looper run, then prints what changed. A listener on the DartExecutor logs every call the native
 * side sends toward Flutter and answers it with success(null). The loop keeps the last share and
 * the toast count it has seen, so each share or toast is printed once, and it empties the queue of
 * activities started since the previous line.
 */
package com.raltetix.news.xinyu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.raltetix.news.xinyu.plugin.RoutePlugin;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMWeb;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

/**
 * Runs the app: MainActivity in Robolectric, with this console playing the Flutter side. Each line
 * is a channel (the app's own may drop "com.raltetix.news.xinyu/"), a method and optional JSON
 * arguments; it prints the reply, every call native makes to Flutter and any screen it starts.
 * A first line "start URI" starts the app from that link; a line "intent URI" hands the running
 * app a new intent with that data.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConsole {

    @Test
    public void run() throws Exception {
        // UTF-8 is set explicitly so that Chinese text in JSON arguments is not garbled by the
        // platform default.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line = in.readLine();
        Intent launch = new Intent(Intent.ACTION_MAIN);
        if (line != null && line.startsWith("start ")) {
            System.out.println("> " + line.trim());
            launch = new Intent(Intent.ACTION_VIEW, Uri.parse(line.substring(6).trim()));
            // The start line has been used up here, so the loop begins with the line after it.
            line = in.readLine();
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        dart.setDartListener((channel, call, result) -> {
            System.out.println("  native -> Flutter: " + channel + " " + call.method + " " + call.arguments);
            result.success(null);
        });
        System.out.println("channel method [json arguments]; EOF ends");
        ShareAction shared = null;
        int toasts = 0;
        for (; line != null; line = in.readLine()) {
            // The line splits into at most three parts so that spaces inside the JSON survive:
            // share share {"a": 1} becomes share, share and {"a": 1}.
            String[] parts = line.trim().split("\\s+", 3);
            // Blank lines and single words are skipped without being echoed.
            if (parts.length < 2) {
                continue;
            }
            System.out.println("> " + line.trim());
            // Anything after the URI on an intent line is ignored.
            if (parts[0].equals("intent")) {
                controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(parts[1])));
            } else {
                // share becomes com.raltetix.news.xinyu/share; names that contain a slash, and the
                // route channel, pass through unchanged.
                String channel = parts[0].contains("/") || parts[0].equals(RoutePlugin.CHANNEL_TO_NATIVE) ? parts[0] : "com.raltetix.news.xinyu/" + parts[0];
                // Arguments must be a JSON object. An array or a bare value makes the JSONObject
                // constructor throw, which ends the run.
                Object arguments = parts.length > 2 ? fromJson(new JSONObject(parts[2])) : null;
                dart.invokeFromDart(channel, parts[1], arguments, new MethodChannel.Result() {
                    public void success(Object result) {
                        System.out.println("  reply: success " + result);
                    }

                    public void error(String code, String message, Object details) {
                        System.out.println("  reply: error " + code + " " + message);
                    }

                    public void notImplemented() {
                        System.out.println("  reply: notImplemented");
                    }
                });
            }
            // Runs the queued main-thread work so that replies, toasts and screens caused by this
            // line are printed under it rather than under the next one.
            shadowOf(Looper.getMainLooper()).idle();
            // The shares are compared by reference, so a new share is printed even when it repeats
            // the previous platform and content.
            if (ShareAction.lastShared != shared) {
                shared = ShareAction.lastShared;
                Object media = shared.media;
                System.out.println("  shared to " + shared.platform + ": " + (media instanceof UMWeb
                        ? "web " + ((UMWeb) media).url + " \"" + ((UMWeb) media).title + "\"" : "image"));
            }
            // Only the latest toast's text is printed, so two toasts from one line appear as one.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Every intent started since the last line is printed. For a chooser, the intent it
            // wraps in EXTRA_INTENT is printed as well.
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("  started: " + started + (started.hasExtra(Intent.EXTRA_INTENT) ? " " + started.getParcelableExtra(Intent.EXTRA_INTENT) : ""));
            }
        }
    }

    /** JSON as Flutter's codec hands it over: objects as maps, arrays as lists. */
    private static Object fromJson(Object value) throws Exception {
        // Works recursively: {"a":[1,null]} becomes a map from a to the list [1, null].
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(fromJson(((JSONArray) value).get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes null, while strings, numbers and booleans pass through as
        // org.json parsed them.
        return value == JSONObject.NULL ? null : value;
    }
}
