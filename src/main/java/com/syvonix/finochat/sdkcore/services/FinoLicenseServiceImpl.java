/*
 * Exposes native cryptographic and decoding routines through the IFinoLicenseService interface.
 * Most interface methods forward straight to a native method, while the SM2 key and signature
 * methods split an "@"-joined native result into a two-entry map. The class holds no instance
 * fields, so calls share no state and need no ordering among themselves.
 */
package com.syvonix.finochat.sdkcore.services;

import android.util.Log;

import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;

import java.util.HashMap;
import java.util.Map;

public class FinoLicenseServiceImpl implements IFinoLicenseService {

    private static final String LOG_TAG = "FinoLicenseServiceImpl";

    /**
     * The int mode argument is not forwarded here, nor in the other overloads that take one; the
     * native call receives only the key, so every mode value gives the same result.
     */
    @Override
    public String encodeSMContent(String key, int mode) {
        return encodeSMContent(key);
    }

    @Override
    public String decodeSMContent(String key, int mode) {
        return decodeSMContent(key);
    }

    @Override
    public String decodeConfig(String key) {
        return decodeConfigure(key);
    }

    @Override
    public String decodeAESContent(String key, int mode) {
        return decodeAESContent(key);
    }

    @Override
    public String encodeAESContent(String key, int mode) {
        return encodeAESContent(key);
    }

    @Override
    public Map<String, String> getSM2Key() {
        // native result is "<private key>@<public key>"
        String key = makeSM2Key();
        Map<String, String> result = new HashMap<>();
        // Both entries split at the first "@": "ab@cd" yields private_key "ab" and public_key
        // "cd". If the native string holds no "@", indexOf returns -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        result.put("private_key", key.substring(0, key.indexOf("@")));
        result.put("public_key", key.substring(key.indexOf("@") + 1));
        return result;
    }

    @Override
    public String encodeBySM2(String plainText, String publicKey) {
        return sm2Encode(plainText, publicKey);
    }

    @Override
    public String decodeBySM2(String encryptedText, String privateKey) {
        return sm2Decode(encryptedText, privateKey);
    }

    @Override
    public Map<String, String> makeSM2Sign(String data, String privateKey) {
        // native result is "<hash>@<signature>"
        String sign = sm2Sign(data, privateKey);
        Map<String, String> result = new HashMap<>();
        // The same first-"@" split applies here: "h1@s2" gives hash "h1" and sign "s2". A native
        // result without "@" makes this line throw.
        result.put("hash", sign.substring(0, sign.indexOf("@")));
        result.put("sign", sign.substring(sign.indexOf("@") + 1));
        return result;
    }

    @Override
    public int makeSM2Verify(String hash, String signature, String publicKey) {
        // The native int result is returned as is, with no mapping to a boolean.
        return sm2Verify(hash, signature, publicKey);
    }

    @Override
    public String getSM2PrivateKey(String password) {
        return makeSM2PrivateKey(password);
    }

    @Override
    public String decodeKey(String key, int mode) {
        return decode(key);
    }

    @Override
    public String decodeKeyBySMx(String key, int mode) {
        return decodeBySMx(key);
    }

    @Override
    public String getSDKCoreInfo() {
        return sdkcoreInfo();
    }

    /**
     * Decodes a fixed input through decodeBySMx on a new thread and logs it under the tag "test".
     * main returns right after start(), so the decode and log happen only on that background
     * thread.
     */
    public static void main(String[] args) {

        final FinoLicenseServiceImpl pServiceImp = new  FinoLicenseServiceImpl();
        Runnable bgDecodeKeyRfnable = new Runnable() {
            @Override
            public void run() {

                String res = pServiceImp.decodeBySMx("zegJOAgI1Bln+/8VD4b0g0UxI/lLKQO3hnLIYPpojAZlqGRPLmksJKRUXPEE/CfE") ;
                Log.d("test",res) ;
            }
        };
        Thread thread = new Thread(bgDecodeKeyRfnable);
        thread.start();
    }

    /**
     * Unlike the private natives below, sdkcoreInfo is public, so callers can reach it both
     * directly and through getSDKCoreInfo.
     */
    public native String sdkcoreInfo();
    private native String encodeSMContent(String key);
    private native String decodeSMContent(String key);
    private native String decodeConfigure(String key);
    private native String decodeAESContent(String key);
    private native String encodeAESContent(String key);
    private native String makeSM2Key();
    private native String sm2Encode(String plainText, String publicKey);
    private native String sm2Decode(String encryptedText, String privateKey);
    private native String sm2Sign(String data, String privateKey);
    private native int sm2Verify(String hash, String signature, String publicKey);
    private native String makeSM2PrivateKey(String password);
    /**
     * Both digest methods implement the interface directly as native methods, with no Java wrapper
     * around them.
     */
    @Override
    public native String messageDigest(String data);
    @Override
    public native String messageDigestSha256(String data);
    private native String decode(String value);
    private native String decodeBySMx(String value);
}
