/*
 * Static getters and setters over one private SharedPreferences file that holds login state: user
 * id, token, verification flag and sex. Every setter writes with apply, so later reads see the
 * value at once while the disk write happens in the background. Missing keys read back as an empty
 * string or 0.
 */
package com.mibetro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录状态等本地配置，保存在 SharedPreferences 中
 */
public class SpUtils {

    private static final String FILE_NAME = "mibetro_user";
    private static final String KEY_USER_ID = "uid";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_IS_VERIFIED = "isver";
    private static final String KEY_SEX = "sex";

    private static SharedPreferences getPreferences(Context context) {
        // Opened again on every call; all methods share the one file through FILE_NAME, so their
        // keys must stay distinct.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** 已登录用户的 id，未登录时为空串 */
    public static String getUserId(Context context) {
        return getPreferences(context).getString(KEY_USER_ID, "");
    }

    /** 保存用户 id，传 null 即退出登录 */
    public static void saveUserId(Context context, String userId) {
        // putString with null removes the key, after which getUserId returns the empty string
        // again.
        getPreferences(context).edit().putString(KEY_USER_ID, userId).apply();
    }

    public static String getToken(Context context) {
        return getPreferences(context).getString(KEY_TOKEN, "");
    }

    public static void saveToken(Context context, String token) {
        // Stored separately from the id, so clearing the id leaves the token in place until it is
        // overwritten.
        getPreferences(context).edit().putString(KEY_TOKEN, token).apply();
    }

    /** 手机号是否已认证：1 已认证，0 未认证 */
    public static int getIsVerified(Context context) {
        return getPreferences(context).getInt(KEY_IS_VERIFIED, 0);
    }

    public static void setIsVer(Context context, int isVerified) {
        // Stores whatever int is passed; only 0 and 1 carry the meaning given for getIsVerified.
        getPreferences(context).edit().putInt(KEY_IS_VERIFIED, isVerified).apply();
    }

    public static String getSex(Context context) {
        // Empty string when the key was never set.
        return getPreferences(context).getString(KEY_SEX, "");
    }

    public static void setSex(Context context, String sex) {
        getPreferences(context).edit().putString(KEY_SEX, sex).apply();
    }
}
