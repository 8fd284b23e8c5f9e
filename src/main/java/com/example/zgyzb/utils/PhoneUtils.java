package com.example.zgyzb.utils;

public class PhoneUtils {

    /**
     * HarmonyOS devices carry Huawei's BuildEx class, whose OS brand reads "harmony".
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            Object brand = buildEx.getMethod("getOsBrand").invoke(buildEx);
            return "harmony".equalsIgnoreCase(String.valueOf(brand));
        } catch (Throwable e) {
            return false;
        }
    }
}
