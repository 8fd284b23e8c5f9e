/*
 * Opens a WeChat mini program when Flutter calls openMiniApp. The id argument is used as the
 * program's original id, and an optional path is passed along. The handler builds a launch request
 * with the WeChat open SDK and sends it only if WeChat is installed; otherwise isWxAppInstalled
 * shows a toast and nothing is sent. registerWith creates the static channel and binds a handler
 * holding the activity.
 */
package com.raltetix.news.xinyu.plugin;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.raltetix.news.xinyu.MainActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class MiniAppPlugin implements  MethodChannel.MethodCallHandler {
    // MethodChannel的名字需要和Flutter侧保持一致
    public static final String CHANNEL = "com.raltetix.news.xinyu/open_miniapp";
    private MainActivity activity;
    static MethodChannel channel;

    private MiniAppPlugin(MainActivity activity) {
        this.activity = activity;
    }

    // 注册
    public static void registerWith(FlutterEngine flutterEngine, MainActivity activity) {
        channel = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL);
        MiniAppPlugin instance = new MiniAppPlugin(activity);
        channel.setMethodCallHandler(instance);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        // A call with no arguments throws here, outside the try. The id check runs before the
        // method name is checked, so any call without an id returns with no reply.
        Map<String, Object> map = call.arguments();
        Object originID = map.get("id");


        Object path = map.get("path");

        IWXAPI api;
        if (originID == null) {
            return;
        }
        try {
            if (call.method.equals("openMiniApp")) {


                // A new API object is created on every openMiniApp call.
                api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = originID.toString(); // 填小程序原始id
                // An empty string is treated the same as a missing path.
                if (path != null && !"".equals(path)){
                req.path = path.toString();                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
               }
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                // The success reply below is sent whether or not WeChat was installed and the
                // request actually sent.
                if (isWxAppInstalled(activity.getContext())) {
                    api.sendReq(req);
                }

                Log.e("123", "android端==openMiniApp===========");
                result.success(call.method);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isWxAppInstalled(Context ctx) {
        // Creates a separate API instance with a null app id, used only to ask whether WeChat is
        // installed.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(ctx, null);
        boolean installed = msgApi.isWXAppInstalled();
        if (!installed) {
            Toast.makeText(ctx, "请先安装微信", Toast.LENGTH_SHORT).show();
        }
        return installed;
    }
}
