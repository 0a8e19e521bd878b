/*
 * Hashes text to a lowercase hex MD5 digest and builds the request skey from it. Every device
 * produces the same skey within the same hour, whatever its own time zone setting.
 */
package com.mibetro.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * MD5 摘要与请求用的 skey
 */
public class MD5Utils {

    private static final String SKEY_PREFIX = "mibetro";

    /** 32 位小写十六进制的 MD5 */
    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, and %02x pads with a
                // zero, so every byte gives two digits and 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this only wraps an exception that
            // the platform rules out.
            throw new IllegalStateException(e);
        }
    }

    /** 每小时变化一次的 skey：md5("mibetro" + 北京时间 yyyyMMddHH) */
    public static String generateHourlyToken() {
        // Locale.US keeps the digits ASCII, and the fixed zone makes the ten-digit hour string
        // independent of the device setting.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return md5(SKEY_PREFIX + format.format(new Date()));
    }
}
