/*
 * Stand-in for Umeng one-click login's result: the JSON that the listener gets, read back.
 */
package com.umeng.umverify.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UMTokenRet {
    private String code;

    public static UMTokenRet fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        UMTokenRet ret = new UMTokenRet();
        // Keeps only the code field.
        ret.code = object.optString("code");
        return ret;
    }

    public String getCode() {
        return code;
    }
}
