/*
 * Sets up the Umeng SDK in two stages. preInit registers the app key under the "umeng" channel,
 * and init completes setup and then configures the share platforms. Before the SDK starts, init
 * marks the Tencent permission as granted. initShare registers an id and secret for each share
 * platform.
 */
package com.raltetix.news.xinyu.umeng;

import android.content.Context;

import com.tencent.tauth.Tencent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

public class UmengInit {
    private static String umengToken;
    //秘钥
    private final static String secret = "YOUR_UMENG_SECRET";
    //Appkey
    private final static String appkey = "YOUR_UMENG_APPKEY";

    public static void preInit(Context context) {
        UMConfigure.preInit(context, appkey, "umeng");
    }

    public static void init(Context context) {
        Tencent.setIsPermissionGranted(true);
        // Uses the same app key and channel name as preInit, so both stages configure one app.
        UMConfigure.init(context, appkey, "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        initShare(context);
    }

    public static void initShare(Context context) {
        //微信
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // All three platforms get this same authority string, which has to match a FileProvider
        // the app declares for shared files to open.
        PlatformConfig.setWXFileProvider("com.raltetix.news.xinyu.fileprovider");
        //新浪微博
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com");
        PlatformConfig.setSinaFileProvider("com.raltetix.news.xinyu.fileprovider");
        //QQ
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setQQFileProvider("com.raltetix.news.xinyu.fileprovider");
    }

    public static void initVerify(Context context) {

    }

    public static String getAppToken() {
        return umengToken;
    }
}
