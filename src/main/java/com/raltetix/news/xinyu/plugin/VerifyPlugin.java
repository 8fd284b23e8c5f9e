/*
 * Wraps the Umeng one-tap verification helper for Dart over two channels. Dart calls "init",
 * "login" and "quitLoginPage" on the to-native channel, and token results come back through
 * invokeMethod on the to-flutter channel. "init" creates the helper with a listener that forwards
 * each success or failure string to Dart. "login" and "quitLoginPage" need "init" to have run
 * first on the same handler instance. Both channel fields are static and shared by every instance.
 */
package com.raltetix.news.xinyu.plugin;

import android.app.Activity;
import android.util.Log;

import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 作用：设置Flutter与原生通信类
 */
public class VerifyPlugin implements MethodChannel.MethodCallHandler {

    public static final String CHANNEL_TO_FLUTTER = "com.raltetix.news.xinyu/verify_to_flutter";
    public static final String CHANNEL_TO_NATIVE = "com.raltetix.news.xinyu/verify_to_native";
    static MethodChannel channel_to_native;
    static MethodChannel channel_to_flutter;
    /**
     * Assigned only in the "init" branch, so it stays null on this instance until Dart calls
     * "init".
     */
    UMVerifyHelper umVerifyHelper;
    private Activity activity;

    private VerifyPlugin(Activity activity) {
        this.activity = activity;
    }

    public static void registerWith(FlutterEngine flutterEngine, Activity activity) {
        //注入Flutter端的原生方法
        channel_to_native = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL_TO_NATIVE);
        //设置回调函数，用于接收Flutter传送到原生调用函数
        channel_to_native.setMethodCallHandler(new VerifyPlugin(activity));

        // A second handler instance is attached to the to-flutter channel, and its helper field is
        // separate from the one created through the to-native channel.
        channel_to_flutter = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL_TO_FLUTTER);
        channel_to_flutter.setMethodCallHandler(new VerifyPlugin(activity));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        //接收Flutter端"invokeMethod"方法传送的参数
        if (call.method.equals("init")) {
            //初始化
            umVerifyHelper = UMVerifyHelper.getInstance(activity, new UMTokenResultListener() {
                @Override
                public void onTokenSuccess(String s) {
                    Log.e("123", "统一认证初始化成功========token：");
                    // The raw result string is forwarded before parsing, so Dart gets it even if
                    // fromJson throws below.
                    invokeMethod("onTokenSuccess", s);
                    try {
                        UMTokenRet tokenRet = UMTokenRet.fromJson(s);
                        // 600001: 唤起授权页成功
                        if ("600001".equals(tokenRet.getCode())) {
                            Log.i("TAG", "唤起授权页成功：" + s);
                        }

                        // 600000: 获取token成功
                        if ("600000".equals(tokenRet.getCode())) {
                            Log.i("TAG", "获取token成功：");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTokenFailed(String s) {
                    Log.e("123", "统一认证初始化失败========错误信息：" + s);
                    // Closes the login page first, then reports the raw failure string to Dart.
                    umVerifyHelper.quitLoginPage();
                    invokeMethod("onTokenFailed", s);
                }
            });
            umVerifyHelper.setAuthSDKInfo("YOUR_AUTH_SDK_INFO");

            umVerifyHelper.checkEnvAvailable(2);
            Log.e("123", "插件调用一键登录====");
            // Replies right away without waiting for any listener callback, so "success" only
            // means setup was started.
            result.success("success");

        } else if (call.method.equals("login")) {

            //一键登录
            umVerifyHelper.getLoginToken(activity, 5000);
            // Replies null at once; the token itself reaches Dart later through onTokenSuccess or
            // onTokenFailed.
            result.success(null);
        } else if (call.method.equals("quitLoginPage")) {
            //关闭一键登录界面
            umVerifyHelper.hideLoginLoading();
            // Clears the loading indicator, then closes the page; both steps use the helper
            // created by "init".
            umVerifyHelper.quitLoginPage();
            result.success(null);
        } else {
            // Unknown method names get notImplemented, so the pending Dart call still completes.
            result.notImplemented();
            Log.e("123", "没有匹配到Method");
        }
    }

    /**
     * Sends through the static to-flutter channel whichever instance calls it; the reply callback
     * ignores success, error and notImplemented alike, so delivery problems pass silently.
     */
    public void invokeMethod(String method, String arguments) {
        channel_to_flutter.invokeMethod(
                method,
                arguments,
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
