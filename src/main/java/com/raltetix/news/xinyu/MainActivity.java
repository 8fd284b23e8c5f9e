/*
 * Runs the app's Flutter screen, attaches the native channel plugins to its engine and passes the
 * view and id query parameters of an opening URL to Flutter. At launch the two values are stored
 * in IxyApp.app's view and id fields. A URL that arrives while the activity is alive goes straight
 * through UrlToAppPlugin.sendToFlutter.
 */
package com.raltetix.news.xinyu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.raltetix.news.xinyu.plugin.FlutterPageEventPlugin;
import com.raltetix.news.xinyu.plugin.IxyPlugin;
import com.raltetix.news.xinyu.plugin.MiniAppPlugin;
import com.raltetix.news.xinyu.plugin.RoutePlugin;
import com.raltetix.news.xinyu.plugin.SDKInitPlugin;
import com.raltetix.news.xinyu.plugin.SHWAnalyticsPlugin;
import com.raltetix.news.xinyu.plugin.UmengLoginPlugin;
import com.raltetix.news.xinyu.plugin.UmengSharePlugin;
import com.raltetix.news.xinyu.plugin.UrlToAppPlugin;
import com.raltetix.news.xinyu.plugin.VerifyPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

public class MainActivity extends FlutterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flutter is not up yet: the article is kept until it reports openedHomeEvent.
        Uri data = getIntent().getData();
        // Only a URL launch carries data, so a plain launch leaves the stored fields as they are.
        if (data != null) {
            IxyApp.app.view = valueOf(data, "view");
            IxyApp.app.id = valueOf(data, "id");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this URL's intent instead of the one that
        // launched the activity.
        setIntent(intent);
        Uri data = intent.getData();
        if (data != null) {
            UrlToAppPlugin.sendToFlutter(valueOf(data, "view"), valueOf(data, "id"));
        }
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // Each plugin gets both the engine and this activity, after the base class has configured
        // the engine.
        FlutterPageEventPlugin.registerWith(flutterEngine, this);
        IxyPlugin.registerWith(flutterEngine, this);
        MiniAppPlugin.registerWith(flutterEngine, this);
        RoutePlugin.registerWith(flutterEngine, this);
        SDKInitPlugin.registerWith(flutterEngine, this);
        SHWAnalyticsPlugin.registerWith(flutterEngine, this);
        UmengLoginPlugin.registerWith(flutterEngine, this);
        UmengSharePlugin.registerWith(flutterEngine, this);
        UrlToAppPlugin.registerWith(flutterEngine, this);
        VerifyPlugin.registerWith(flutterEngine, this);
    }

    /**
     * A missing parameter becomes an empty string, never null. For example, with ?view=news&id=42
     * the key id gives 42, and a key that is absent gives an empty string.
     */
    private static String valueOf(Uri data, String key) {
        String value = data.getQueryParameter(key);
        return value == null ? "" : value;
    }
}
