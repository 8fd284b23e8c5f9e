/*
 * Shares an article through the Umeng share SDK using a lazily created singleton that is also its
 * own share listener. share turns a ShareInfoBean into a web card with fallback title, description
 * and thumbnail. When a bitmap is given, share sends that image instead of the card. The bean last
 * passed to share is kept so the listener callbacks can see it.
 */
package com.raltetix.news.xinyu.umeng;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.raltetix.news.xinyu.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class UmengShare implements UMShareListener {

    private static UmengShare instance;
    /**
     * Each share call overwrites this, so callbacks see only the latest bean.
     */
    ShareInfoBean mCurrentShareData;

    private UmengShare() {

    }

    /**
     * Synchronized so that concurrent first calls still create just one instance.
     */
    public static synchronized UmengShare get() {
        if (instance == null) {
            instance = new UmengShare();
        }
        return instance;
    }

    /**
     * 分享
     *
     * @param platform    分享平台
     * @param shareBitmap bitmap分享
     */
    public void share(Context context, SHARE_MEDIA platform, ShareInfoBean shareInfo, Bitmap shareBitmap) {
        if (shareInfo == null) {
            return;
        }
        //webview分享
        mCurrentShareData = shareInfo;
        UMWeb web = new UMWeb(shareInfo.url);
        // A title that is empty, null or the literal text "null" gets the fixed default title; the
        // description below follows the same rule.
        if (TextUtils.isEmpty(shareInfo.articleTitle) || shareInfo.articleTitle.equals("null")) {
            web.setTitle("天工新余");
        } else {
            web.setTitle(shareInfo.articleTitle);
        }
        if (TextUtils.isEmpty(shareInfo.articleDesc) || shareInfo.articleDesc.equals("null")) {
            web.setDescription("一端在手，余事无忧！");
        } else {
            web.setDescription(shareInfo.articleDesc);
        }
        UMImage img;
        // A null or empty image address falls back to the bundled ic_launcher_share icon.
        if (TextUtils.isEmpty(shareInfo.imageUrl)) {
            img = new UMImage(context, R.mipmap.ic_launcher_share);
        } else {
            img = new UMImage(context, shareInfo.imageUrl);
        }
        web.setThumb(img);
        // With a bitmap, the web card built above is not shared; the bitmap is sent as the image
        // and also as its own thumbnail.
        if (shareBitmap != null) {
            UMImage thumbImg = new UMImage(context, shareBitmap);
            thumbImg.setThumb(new UMImage(context, shareBitmap));
            // context must be an Activity here, or the cast throws ClassCastException.
            new ShareAction(((Activity) context))
                    .setPlatform(platform)
                    .withMedia(thumbImg)
                    .setCallback(this)
                    .share();
        } else {
            new ShareAction(((Activity) context))
                    .setPlatform(platform)
                    .withMedia(web)
                    .setCallback(this)
                    .share();
        }


    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        if (mCurrentShareData != null) {
            boolean isDetail = "0".equals(mCurrentShareData.articleID);
        }
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {

    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }
}
