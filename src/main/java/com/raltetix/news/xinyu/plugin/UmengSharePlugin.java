/*
 * Shares an article through Umeng when Flutter calls share. The handler builds an optional
 * thumbnail bitmap from raw image bytes and fills a ShareInfoBean from the title, imgUrl, url and
 * description fields of a JSON string. It then picks the target platform by using the numeric
 * platForm argument as an index into platForms, and passes everything to UmengShare. A JSON parse
 * error is answered with an error; otherwise success is sent once the share call returns.
 */
package com.raltetix.news.xinyu.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.raltetix.news.xinyu.MainActivity;
import com.raltetix.news.xinyu.umeng.ShareInfoBean;
import com.raltetix.news.xinyu.umeng.UmengShare;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享插件
 */
public class UmengSharePlugin implements MethodChannel.MethodCallHandler {
    // MethodChannel的名字需要和Flutter侧保持一致
    public static final String CHANNEL = "com.raltetix.news.xinyu/share";
    private MainActivity activity;
    static MethodChannel channel;

    /**
     * Indexed by the platForm argument: 1 WEIXIN, 2 WEIXIN_CIRCLE, 3 QQ, 4 QZONE, 5 SINA, so "3"
     * shares to QQ. Indexes 0 and 6 hold null. A value outside 0 to 6 throws
     * ArrayIndexOutOfBoundsException, which the JSONException handler does not catch.
     */
    private SHARE_MEDIA[] platForms = {
            null,
            SHARE_MEDIA.WEIXIN,           // WEIXIN
            SHARE_MEDIA.WEIXIN_CIRCLE, // WEIXIN_CIRCLE
            SHARE_MEDIA.QQ,             // QQ
            SHARE_MEDIA.QZONE,          // QZONE
            SHARE_MEDIA.SINA,            // SINA
            null
    };

    private UmengSharePlugin(MainActivity activity) {
        this.activity = activity;
    }
    // 注册
    public static void registerWith(FlutterEngine flutterEngine, MainActivity activity) {
        channel = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL);
        UmengSharePlugin instance = new UmengSharePlugin(activity);
        channel.setMethodCallHandler(instance);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("share")) {
            Map<String, Object> map = call.arguments();
            Object shareData = map.get("shareData");
            Object platForm = map.get("platForm");
            Object picData = map.get("pic");

            // platForm must be present, because calling toString on a missing value throws here,
            // before the try.
            Log.e("123", "插件调用分享====platForm:" + platForm.toString());
            Log.e("123", "插件调用分享====shareData:" + shareData);

          try {

              Bitmap thumbnail = null;
              // 处理图像数据（Bytes）
              if (picData != null) {
                  // pic must arrive as a byte array, which is how Flutter sends a Uint8List. An
                  // empty array leaves the thumbnail null, and decodeByteArray also returns null
                  // for bytes it cannot decode.
                  byte[] imageBytes = (byte[]) picData;
                  if(imageBytes.length!=0){
                      thumbnail = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                  }
              }

              ShareInfoBean info = new ShareInfoBean();
              // A missing or empty shareData skips parsing, and a ShareInfoBean with none of these
              // fields set is shared.
              if (shareData != null && !TextUtils.isEmpty(shareData.toString())) {
                  // 创建一个 HashMap 来存储结果
                  JSONObject jsonObject = new JSONObject(shareData.toString());
                  Map<String, Object> jsonMap = new HashMap<>();
                  Iterator<String> keys = jsonObject.keys();

                  // 遍历 JSON 对象的键值对，将它们保存到 Map 中
                  while (keys.hasNext()) {
                      String key = keys.next();
                      // Values keep their JSON types, so toString below turns a number into its
                      // digits and a JSON null into the string "null".
                      Object value = jsonObject.get(key);
                      jsonMap.put(key, value);
                  }

                  Log.e("123", "插件调用分享====map:" + jsonMap);

                  info = new ShareInfoBean();
                  // A key that is absent from the JSON leaves its field unset. The JSON keys
                  // imgUrl and description fill the fields imageUrl and articleDesc.
                  if (jsonMap.containsKey("title")) {
                      info.articleTitle = jsonMap.get("title").toString();
                  }
                  if (jsonMap.containsKey("imgUrl")) {
                      info.imageUrl = jsonMap.get("imgUrl").toString();
                  }
                  if (jsonMap.containsKey("url")) {
                      info.url = jsonMap.get("url").toString();
                  }
                  if (jsonMap.containsKey("description")) {
                      info.articleDesc = jsonMap.get("description").toString();
                      Log.e("123", "description:"+"========" + info.articleDesc);
                  }
              }

              //友盟分享
              UmengShare.get().share(activity, platForms[Integer.parseInt(platForm.toString())], info, thumbnail);

          }catch (JSONException e){
              e.printStackTrace();
              // Returning here stops success from also being sent after the error.
              result.error(call.method, e.getMessage(), null);
              return;
          }

            // This reports only that the request was handed to UmengShare, and the reply text is
            // always the same.
            result.success("Bitmap and message received!");
        } else {
            result.notImplemented();
            Log.e("123", "没有匹配到Method");
        }
    }
}
