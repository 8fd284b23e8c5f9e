/*
 * Tests the app's native side the way its Flutter pages reach it: each test drives a Robolectric
 * MainActivity and calls the channel handlers through the engine's DartExecutor. callOn sends a
 * call as if Dart had made it and returns the answer a Reply captured. The listener installed in
 * start records every call the native side makes toward Flutter in toDart. Two shadows replace
 * Umeng's entry points: one records analytics events, the other whether the SDK was initialised.
 * Both keep static state that setUp resets, and tearDown clears the one-click-login token. Each
 * test gets a fresh activity from a plain launch intent, and start can replace it with one
 * launched from a link.
 */
package com.raltetix.news.xinyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.raltetix.news.xinyu.databinding.LayoutAppletLoadingBinding;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.umverify.UMVerifyHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

/** The app's features, each through MainActivity as Flutter's pages call its channels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.ShadowMobclickAgent.class, MainActivityTest.ShadowUMConfigure.class})
public class MainActivityTest {
    // Prefix of the app's own channels; call adds it and callOn does not.
    private static final String PKG = "com.raltetix.news.xinyu/";
    /** WeChat's public signing certificate, which the OpenSDK checks an installed WeChat against. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /** What the app reports to Umeng analytics. */
    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        /**
         * Static because the shadowed method is static, which is why setUp empties the list before
         * each test.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected static void onEventObject(android.content.Context context, String event, Map<String, Object> map) {
            // One entry per event, made of the name, a space and the JSON of the map: a comeIn
            // event is stored as "comeIn {...}".
            events.add(event + " " + new JSONObject(map));
        }
    }

    /** Whether the app starts Umeng. */
    @Implements(UMConfigure.class)
    public static class ShadowUMConfigure {
        /**
         * Set by the first init call and reset in setUp.
         */
        static boolean started;

        @Implementation
        protected static void init(android.content.Context context, String appkey, String channel, int deviceType, String pushSecret) {
            started = true;
        }
    }

    /** A reply as Flutter would see it: "success <value>", "error <code>" or "notImplemented"; null when none came. */
    static class Reply implements MethodChannel.Result {
        /**
         * Stays null when the handler gives no answer before callOn reads it.
         */
        String text;

        @Override
        public void success(Object result) {
            text = "success " + result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            // Only the error code is kept and the message and details are dropped, so tests
            // compare the code alone.
            text = "error " + errorCode;
        }

        @Override
        public void notImplemented() {
            text = "notImplemented";
        }
    }

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    // Each entry is the channel, method and arguments separated by spaces. The list is never
    // cleared, so it holds everything received since the test began, across a restart by start.
    private final List<String> toDart = new ArrayList<>();

    @Before
    public void setUp() {
        // Static shadow state outlives a test, so it is reset before the activity starts and
        // anything recorded afterwards belongs to this test.
        ShadowMobclickAgent.events.clear();
        ShadowUMConfigure.started = false;
        start(new Intent(Intent.ACTION_MAIN));
    }

    @After
    public void tearDown() {
        // Clears the token that oneClickLoginReportsTheToken sets, so
        // oneClickLoginFailureReachesFlutter runs without one.
        UMVerifyHelper.setToken(null);
    }

    private void start(Intent intent) {
        // setup() runs create, start and resume. The listener is installed only afterwards, so
        // calls toward Flutter made during startup do not reach toDart.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        dart().setDartListener((channel, call, result) -> toDart.add(channel + " " + call.method + " " + call.arguments));
    }

    private DartExecutor dart() {
        return activity.getFlutterEngine().getDartExecutor();
    }

    // call("share", ...) goes to com.raltetix.news.xinyu/share.
    private String call(String channel, String method, Object arguments) {
        return callOn(PKG + channel, method, arguments);
    }

    private String callOn(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        // The text is read as soon as the call returns, so an answer posted for later is not seen
        // and gives null.
        dart().invokeFromDart(channel, method, arguments, reply);
        return reply.text;
    }

    // Keys and values alternate: args("id", "gh_1", "path", "pages/index") gives {id=gh_1,
    // path=pages/index}. An odd count throws ArrayIndexOutOfBoundsException, and a key that is not
    // a String throws ClassCastException.
    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void consentIsStoredAndStartsTheSdks() {
        // Before consent, isAgreed answers false and Umeng has not been started.
        assertEquals("success false", call("sdk_flutter_to_native", "isAgreed", null));
        assertFalse(ShadowUMConfigure.started);
        assertEquals("success null", call("sdk_flutter_to_native", "agree", null));
        // Asking isAgreed on the other consent channel also sees the stored consent.
        assertEquals("success true", call("sdk_native_to_flutter", "isAgreed", null));
        assertTrue(ShadowUMConfigure.started);
        // Cleared so that the next assertion shows onCreate itself starting Umeng.
        ShadowUMConfigure.started = false;
        IxyApp.app.onCreate();
        assertTrue("a later start with consent given starts the SDKs at once", ShadowUMConfigure.started);
        // Unknown methods on this channel get notImplemented.
        assertEquals("notImplemented", call("sdk_flutter_to_native", "other", null));
    }

    @Test
    public void articleOfAColdStartIsSentOnceTheHomePageOpens() {
        // A launch from a link. Nothing goes to Flutter before the home page reports that it has
        // opened.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("xinyu://open?view=news&id=42")));
        assertTrue(toDart.isEmpty());
        assertEquals("success openedHomeEvent", call("flutter_to_native_event", "openedHomeEvent", null));
        // Query parameters arrive as a JSON object of strings: id=42 gives "42", not 42.
        assertEquals(List.of(PKG + "url_to_flutter openAppToArticle {\"view\":\"news\",\"id\":\"42\"}"), toDart);
        // A second openedHomeEvent sends nothing more, so the article goes out once.
        call("flutter_to_native_event", "openedHomeEvent", null);
        assertEquals(1, toDart.size());
        // Unlike the other channels, an unknown method here gets no answer at all, so the reply
        // stays null.
        assertNull(call("flutter_to_native_event", "other", null));
    }

    @Test
    public void articleOfANewIntentGoesStraightOnDecoded() {
        // The id is encoded twice. The expected JSON holds the plain URL, so both layers are
        // undone before it is sent.
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("xinyu://open?view=web&id=" + Uri.encode(Uri.encode("https://x.cn/a?b=1")))));
        // An activity that is already running sends the article at once, without waiting for
        // openedHomeEvent.
        assertEquals(List.of(PKG + "url_to_flutter openAppToArticle {\"view\":\"web\",\"id\":\"https:\\/\\/x.cn\\/a?b=1\"}"), toDart);
        // A link without an id sends nothing, so the count stays at one.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("xinyu://open?view=web")));
        assertEquals(1, toDart.size());
    }

    @Test
    public void homeBackMovesTheTaskBack() {
        // The reply echoes the method name, as the replies on the other event channels do.
        assertEquals("success homeBack", call("ixy_flutter_to_native", "homeBack", null));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    /** Gives Robolectric's package manager a WeChat: its package and certificate, its launcher and the provider the OpenSDK queries. */
    private List<String> installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.installPackage(weChat);
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        // The launcher activity and its MAIN/LAUNCHER filter let the package manager resolve
        // WeChat as a launchable app.
        packages.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, main);
        List<String> received = new ArrayList<>();
        // Each query the OpenSDK sends is logged as the URI path plus the selection arguments. The
        // provider returns no cursor.
        ShadowContentResolver.registerProviderInternal("com.tencent.mm.sdk.comm.provider", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] args, String o) { received.add(uri.getPath() + " " + Arrays.toString(args)); return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        // The log is returned so that a test can check what reached the provider.
        return received;
    }

    @Test
    public void openMiniAppAsksWeChatToLaunchIt() {
        List<String> weChat = installWeChat();
        assertEquals("success openMiniApp", call("open_miniapp", "openMiniApp", args("id", "gh_1", "path", "pages/index")));
        // Advances the main looper's clock by five seconds so that main-thread work posted with a
        // delay runs before the provider's log is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The selection arguments carry the app id, then the mini program's id, then its path.
        assertEquals(List.of("/launchWXMiniprogram [YOUR_WX_APP_ID, gh_1, pages/index, 0, ]"), weChat);
    }

    @Test
    public void openMiniAppWithoutWeChatOrIdSendsNothing() {
        // Without an id there is no reply at all.
        assertNull(call("open_miniapp", "openMiniApp", args("path", "pages/index")));
        // Without WeChat installed the call still answers success, and the only effect is a toast.
        assertEquals("success openMiniApp", call("open_miniapp", "openMiniApp", args("id", "gh_1")));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // Nothing is started in place of WeChat.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openBrowserOffersAChooserForTheUrl() {
        // The browser channel carries no package prefix, hence callOn.
        assertEquals("success openBrowser", callOn("flutter_to_native_to_browser", "openBrowser", args("url", "https://news.cn/a")));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the VIEW intent for the URL in EXTRA_INTENT.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("https://news.cn/a"), view.getData());
    }

    @Test
    public void analyticsReportEachEventWithItsArticle() {
        // String ids are reported as numbers: "7" and "3" become 7 and 3, as the check on the
        // first event expects.
        assertEquals("success comeIn", call("shwanalytics", "comeIn", args("articleID", "7", "uid", "3")));
        // A numeric articleID is accepted as well.
        assertEquals("success leave", call("shwanalytics", "leave", args("articleID", 7)));
        assertEquals("success praise", call("shwanalytics", "praise", args("articleID", "7")));
        assertEquals("success forward", call("shwanalytics", "forward", args("articleID", "7")));
        assertEquals("success comment", call("shwanalytics", "comment", args("articleID", "7", "comment", "好")));
        assertEquals("success playVideo", call("shwanalytics", "playVideo", args("articleID", "7", "playVideo", "v1")));
        // One event per call, six in all.
        assertEquals(6, ShadowMobclickAgent.events.size());
        // substring(7) strips the event name comeIn and its space (six letters plus one), leaving
        // the JSON.
        assertEquals(new JSONObject(args("articleID", 7, "uid", 3)).toString(), ShadowMobclickAgent.events.get(0).substring(7));
        // The comment text goes into the event unchanged.
        assertTrue(ShadowMobclickAgent.events.get(4).contains("\"comment\":\"好\""));
    }

    @Test
    public void analyticsWithoutAnArticleOrValueAreAnsweredWithAnError() {
        // A missing articleID is answered with the error code articleID.
        assertEquals("error articleID", call("shwanalytics", "comeIn", args("uid", "3")));
        // An articleID that is not a number is answered with the method name as the error code.
        assertEquals("error comeIn", call("shwanalytics", "comeIn", args("articleID", "x")));
        // comment without its comment value fails the same way, with the method name as the code.
        assertEquals("error comment", call("shwanalytics", "comment", args("articleID", "7")));
        assertEquals("notImplemented", call("shwanalytics", "other", args("articleID", "7")));
        // Failed calls record no event.
        assertTrue(ShadowMobclickAgent.events.isEmpty());
    }

    @Test
    public void shareSendsAWebCardToThePlatform() {
        // shareData is a JSON string inside the arguments, not a nested map.
        String shareData = "{\"title\":\"头条\",\"url\":\"https://news.cn/1\",\"description\":\"摘要\",\"imgUrl\":\"https://news.cn/1.png\"}";
        // platForm "2" selects WEIXIN_CIRCLE, and the success text does not mention the content.
        assertEquals("success Bitmap and message received!", call("share", "share", args("platForm", "2", "shareData", shareData)));
        assertSame(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.lastShared.platform);
        UMWeb web = (UMWeb) ShareAction.lastShared.media;
        // The card's thumbnail comes from imgUrl.
        assertEquals("https://news.cn/1 头条 摘要 https://news.cn/1.png", web.url + " " + web.title + " " + web.description + " " + web.thumb.source);
    }

    @Test
    public void shareFallsBackToDefaultsAndSharesABitmapItself() {
        // An integer platForm works too, and an empty shareData falls back to a default title,
        // description and the launcher share icon.
        call("share", "share", args("platForm", 1, "shareData", ""));
        UMWeb web = (UMWeb) ShareAction.lastShared.media;
        assertEquals("天工新余 一端在手，余事无忧！", web.title + " " + web.description);
        assertEquals(R.mipmap.ic_launcher_share, web.thumb.source);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // With pic in place of shareData, the PNG bytes are shared as an image; platForm 5 selects
        // SINA.
        call("share", "share", args("platForm", 5, "pic", png.toByteArray()));
        assertSame(SHARE_MEDIA.SINA, ShareAction.lastShared.platform);
        UMImage image = (UMImage) ShareAction.lastShared.media;
        // Both the image and its thumbnail are built from a decoded bitmap.
        assertTrue(image.source instanceof Bitmap && image.thumb.source instanceof Bitmap);
        assertEquals("notImplemented", call("share", "other", null));
    }

    @Test
    public void loginSendsTheAccountToFlutter() {
        Map<String, String> account = new HashMap<>();
        account.put("openid", "o1");
        account.put("name", "小余");
        // Gives UMShareAPI a QQ account to return when login asks for one.
        UMShareAPI.get(activity).setAccount(SHARE_MEDIA.QQ, account);
        // For login, platForm "2" reaches the QQ account, unlike share, where "2" selects
        // WEIXIN_CIRCLE.
        assertEquals("success Bitmap and message received!", call("login_to_native", "login", args("platForm", "2")));
        // A field the account lacks is sent as null, and type carries the platform number as an
        // integer.
        assertEquals(List.of(PKG + "login_to_flutter onLoginSuccess {\"openid\":\"o1\",\"name\":\"小余\",\"iconurl\":null,\"type\":2}"), toDart);
    }

    @Test
    public void failedLoginSendsNothing() {
        // No account is set for platform 3, so the login fails and Flutter hears nothing.
        call("login_to_native", "login", args("platForm", "3"));
        assertTrue(toDart.isEmpty());
        // logout on login_to_flutter is not handled on the native side.
        assertEquals("notImplemented", call("login_to_flutter", "logout", null));
    }

    @Test
    public void oneClickLoginReportsTheToken() {
        // The token that one-click login will obtain.
        UMVerifyHelper.setToken("t-1");
        assertEquals("success success", call("verify_to_native", "init", null));
        assertEquals("success null", call("verify_to_native", "login", null));
        // init sends one message to Flutter and login sends two more.
        assertEquals(3, toDart.size());
        assertTrue(toDart.get(1).contains("onTokenSuccess {\"code\":\"600001\""));
        // The last message carries both the token and a different code from the one before it.
        assertTrue(toDart.get(2).contains("\"code\":\"600000\"") && toDart.get(2).contains("\"token\":\"t-1\""));
        assertEquals("success null", call("verify_to_native", "quitLoginPage", null));
    }

    @Test
    public void oneClickLoginFailureReachesFlutter() {
        // With no token set, init still answers success but reports failure to Flutter with code
        // 600099.
        assertEquals("success success", call("verify_to_native", "init", null));
        assertEquals(1, toDart.size());
        assertTrue(toDart.get(0).startsWith(PKG + "verify_to_flutter onTokenFailed {\"code\":\"600099\""));
        assertEquals("notImplemented", call("verify_to_native", "other", null));
    }

    @Test
    public void appletLoadingLayoutBindsItsViews() {
        // Inflating makes the binding's root the parent of tvTitle.
        LayoutAppletLoadingBinding binding = LayoutAppletLoadingBinding.inflate(LayoutInflater.from(activity));
        binding.tvTitle.setText("小程序");
        assertSame(binding.getRoot(), binding.tvTitle.getParent());
        try {
            // bind on a layout without the expected children throws, naming the missing flAvatar
            // id.
            LayoutAppletLoadingBinding.bind(new FrameLayout(activity));
            fail();
        } catch (NullPointerException e) {
            assertEquals("Missing required view with ID: com.raltetix.news.xinyu:id/flAvatar", e.getMessage());
        }
    }
}
