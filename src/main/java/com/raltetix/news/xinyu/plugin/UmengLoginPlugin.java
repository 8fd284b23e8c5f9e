/*
 * Runs third-party login through the Umeng social SDK when Flutter calls login, then pushes the
 * resulting profile back to Flutter. The login call is answered straight away, before
 * authorization starts. Later, the SDK's completion callback invokes onLoginSuccess on the static
 * to-Flutter channel with a JSON string holding a numeric type plus openid, name and iconurl. The
 * same numbering, 1 WeChat, 2 QQ and 3 Sina, is used for the request and for the result.
 * registerWith must have run first, because the callback uses the channel it creates.
 */
package com.raltetix.news.xinyu.plugin;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raltetix.news.xinyu.MainActivity;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UmengLoginPlugin implements MethodChannel.MethodCallHandler {
    private MainActivity activity;

    // MethodChannel的名字需要和Flutter侧保持一致
    public static final String CHANNEL_TO_FLUTTER = "com.raltetix.news.xinyu/login_to_flutter";
    public static final String CHANNEL_TO_NATIVE = "com.raltetix.news.xinyu/login_to_native";

    /**
     * Both channels are static and are overwritten on each registerWith call, so the login
     * callback uses whichever to-Flutter channel was created last.
     */
    static MethodChannel channelToNative;
    static MethodChannel channelToFlutter;

    private UmengLoginPlugin(MainActivity activity) {
        this.activity = activity;
    }

    public static void registerWith(FlutterEngine flutterEngine, MainActivity activity) {
        channelToNative = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL_TO_NATIVE);
        UmengLoginPlugin instance = new UmengLoginPlugin(activity);
        channelToNative.setMethodCallHandler(instance);

        channelToFlutter = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL_TO_FLUTTER);
        UmengLoginPlugin instanceChannel = new UmengLoginPlugin(activity);
        // The to-Flutter channel gets a handler too, so Flutter can call login on either channel.
        channelToFlutter.setMethodCallHandler(instanceChannel);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("login")) {
            // platForm must be present and be a decimal integer string; a missing value or a
            // non-number throws here, and this method does not catch it.
            Map<String, Object> map = call.arguments();
            Object platForm = map.get("platForm");
            Log.e("123", "插件调用登录====platForm:" + platForm);

            int platFormNum = Integer.parseInt(platForm.toString());
            // 通过成功回调返回给 Flutter
            result.success("Bitmap and message received!");
            //友盟登录
            umengLogin(platFormNum);
        } else {
            result.notImplemented();
            Log.e("123", "没有匹配到Method");
        }
    }

    public void umengLogin(int shareType) {
        // Any number other than 2 or 3, including 0 or a negative, falls back to WeChat; for
        // example, platForm "2" selects QQ.
        SHARE_MEDIA share_media = SHARE_MEDIA.WEIXIN;
        if (shareType == 1) {
            share_media = SHARE_MEDIA.WEIXIN;
        } else if (shareType == 2) {
            share_media = SHARE_MEDIA.QQ;
        } else if (shareType == 3) {
            share_media = SHARE_MEDIA.SINA;
        }
        // The outcome of the login is reported only through the listener passed here.
        UMShareAPI.get(activity).getPlatformInfo(activity, share_media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // Maps the platform back to the number used by login, so a QQ login is reported as
                // type 2; any other platform gives -1.
                int loginType = -1;
                if (share_media == SHARE_MEDIA.WEIXIN) {
                    loginType = 1;
                } else if (share_media == SHARE_MEDIA.QQ) {
                    loginType = 2;
                } else if (share_media == SHARE_MEDIA.SINA) {
                    loginType = 3;
                }

                // 将 Map 转换为 JSONObject
                Map<String, Object> mapStr = new HashMap<>();
                mapStr.put("type", loginType);
                mapStr.put("openid", map.get("openid"));
                mapStr.put("name", map.get("name"));
                mapStr.put("iconurl", map.get("iconurl"));
                JSONObject jsonObject = new JSONObject(mapStr);
                // Flutter's reply to this call is ignored, because all three callbacks are empty.
                channelToFlutter.invokeMethod("onLoginSuccess", jsonObject.toString(),new MethodChannel.Result() {
                    @Override
                    public void success(@Nullable Object result) {
                        // Flutter 处理成功时的回调
                    }

                    @Override
                    public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                        // Flutter 处理错误时的回调
                    }

                    @Override
                    public void notImplemented() {
                        // Flutter 没有实现相应的方法时的回调
                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });
    }
}
