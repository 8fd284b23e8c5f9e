package com.raltetix.news.xinyu.plugin;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.raltetix.news.xinyu.MainActivity;
import com.example.zgyzb.utils.PhoneUtils;
import com.example.zgyzb.utils.ToastUtils;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * 打开浏览器插件
 */
public class RoutePlugin implements MethodChannel.MethodCallHandler {

    private final MainActivity activity;

    static MethodChannel channelToNative;

    public final static String CHANNEL_TO_NATIVE = "flutter_to_native_to_browser";


    private RoutePlugin(MainActivity activity) {
        this.activity = activity;
    }

    public static void registerWith(FlutterEngine flutterEngine, MainActivity activity) {
        channelToNative = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL_TO_NATIVE);
        channelToNative.setMethodCallHandler(new RoutePlugin(activity));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // The url is read before the method is checked; a missing url throws at toString inside
        // the try, and is logged and answered with an error.
        Map<String, Object> map = call.arguments();
        Object url = map.get("url");

        try {
            if ("openBrowser".equals(call.method)) {
                Intent action = new Intent();
                action.setAction(Intent.ACTION_VIEW);
                action.setData(Uri.parse(url.toString()));
                Log.e("123", "===native接收======" + url.toString());
                // On HarmonyOS the view intent is started directly and not through a chooser; a
                // failure there is caught only by the outer handler, which answers with an error.
                if(PhoneUtils.isHarmonyOs()){
                    action.addCategory(Intent.CATEGORY_BROWSABLE);
                    activity.startActivity(action);
                }else {
                    try {
                        // A chooser failure shows a toast, and success is still returned to
                        // Flutter.
                        activity.startActivity(Intent.createChooser(action, "请选择浏览器"));
                    } catch (Exception ee) {
                        ToastUtils.show(activity, "链接错误或无浏览器");
                    }
                }

                result.success(call.method);
            }
        } catch (Exception e) {
            Log.e("123", e.getMessage());
            result.error(call.method, e.getMessage(), null);
        }

    }
}
