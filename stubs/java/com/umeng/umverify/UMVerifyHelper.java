/*
 * Stand-in for Umeng one-click login (a sign-in service through the carrier, not rebuilt).
 * The environment check and getLoginToken fail with the stand-in's own code 600099 unless a
 * test's own call has set a token; with one, the check answers its own 600098 and getLoginToken
 * reports 600001 (login page shown) and then 600000 with the token, as VerifyPlugin reads them.
 */
package com.umeng.umverify;

import android.content.Context;

import com.umeng.umverify.listener.UMTokenResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UMVerifyHelper {
    public static final String CODE_TOKEN_SUCCESS = "600000";
    public static final String CODE_LOGIN_PAGE_SHOWN = "600001";
    public static final String CODE_ENV_AVAILABLE = "600098";
    public static final String CODE_UNAVAILABLE = "600099";

    private static UMVerifyHelper instance;
    private static String token;

    private UMTokenResultListener listener;
    private String authSdkInfo;

    public static synchronized UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        if (instance == null) {
            instance = new UMVerifyHelper();
        }
        instance.listener = listener;
        return instance;
    }

    /** Tests only: the token that one-click login answers with; null takes it back. */
    public static void setToken(String value) {
        token = value;
    }

    public void setAuthSDKInfo(String info) {
        authSdkInfo = info;
    }

    public void checkEnvAvailable(int type) {
        if (token == null || authSdkInfo == null) {
            listener.onTokenFailed(result(CODE_UNAVAILABLE, "no carrier sign-in here", null));
        } else {
            listener.onTokenSuccess(result(CODE_ENV_AVAILABLE, "environment available", null));
        }
    }

    /**
     * Here the context and timeout are ignored and the listener is called before this returns; the
     * SDK waits on the carrier.
     */
    public void getLoginToken(Context context, int timeout) {
        if (token == null || authSdkInfo == null) {
            listener.onTokenFailed(result(CODE_UNAVAILABLE, "no carrier sign-in here", null));
            return;
        }
        listener.onTokenSuccess(result(CODE_LOGIN_PAGE_SHOWN, "login page shown", null));
        listener.onTokenSuccess(result(CODE_TOKEN_SUCCESS, "token", token));
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    private static String result(String code, String msg, String token) {
        try {
            JSONObject object = new JSONObject().put("code", code).put("msg", msg);
            if (token != null) {
                object.put("token", token);
            }
            return object.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
