/*
 * Stand-in for Umeng share's ShareAction (not served; a share needs the platforms' apps): a
 * share is handed on as given. The last one shared is kept, platform and media, where the console
 * and the tests can read it, and reported to its listener; with no platform it reports an error.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    public static ShareAction lastShared;

    public SHARE_MEDIA platform;
    public Object media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (platform == null) {
            if (listener != null) {
                listener.onError(null, new IllegalArgumentException("no platform to share to"));
            }
            return;
        }
        if (listener != null) {
            listener.onStart(platform);
        }
        lastShared = this;
        // Reports success at once with no app opened; Umeng reports once the platform's app
        // returns.
        if (listener != null) {
            listener.onResult(platform);
        }
    }
}
