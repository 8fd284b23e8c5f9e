package com.raltetix.news.xinyu;

import android.app.Application;
import android.content.Context;

import com.raltetix.news.xinyu.umeng.UmengInit;

/**
 * The Application: pre-initialises Umeng at once and starts the SDKs only once the user has
 * agreed to the privacy terms; keeps the article an opening URL asked for until Flutter's home
 * page is open.
 */
public class IxyApp extends Application {
    /**
     * Set in onCreate. MainActivity and the analytics helper read it, so it is null before then.
     */
    public static IxyApp app;

    public String view = "";
    public String id = "";

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        UmengInit.preInit(this);
        // Without stored consent, the SDKs stay unstarted until initSDK is called later.
        if (getSharedPreferences("my_prefs", Context.MODE_PRIVATE).getBoolean("key_agreed", false)) {
            initSDK();
        }
    }

    public void initSDK() {
        UmengInit.init(this);
    }
}
