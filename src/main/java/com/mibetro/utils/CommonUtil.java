/*
 * Static helpers for screens: a millisecond timestamp, dp/px conversion by display density,
 * resolving a picked image Uri to a file path, and turning HTML into plain share text. The two
 * path methods form a chain: getRealPathFromUri turns a media document Uri into a media store
 * lookup and otherwise hands off to getPathFromUri. Both end in queryDataColumn for content Uris,
 * which returns null when no row is found.
 */
package com.mibetro.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 常用的小工具：时间戳、尺寸换算、Uri 转路径、去掉 HTML
 */
public class CommonUtil {

    /** 当前时间的毫秒数，用作文件名 */
    public static String getCurrentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 15dp at density 1.5 is 22.5,
        // which gives 23px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction: 45px at density 1.5 gives 30dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /** file:// 直接取路径，content:// 从媒体库查出文件路径 */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // A content Uri has no file path of its own, so the provider's DATA column is read
            // instead; the result is null if no row comes back.
            return queryDataColumn(context, uri, null, null);
        }
        // file Uris, and any other scheme, return the Uri's path part unchanged.
        return uri.getPath();
    }

    /** 4.4 及以上的相册可能返回文档 Uri，先转成媒体库的 Uri 再查路径 */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // 文档 id 形如 "image:123"
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            // The part after the colon is the media store row id, so it is looked up among
            // external images, since the document Uri itself is not a media store row.
            return queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=?", new String[]{id});
        }
        return getPathFromUri(context, uri);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path = null;
        // Asks only for the DATA column; just the first row is read, and the cursor is closed
        // whether or not a row was found.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the column is missing instead of returning -1.
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /** 去掉 HTML 标签、实体和多余的空白，用于分享的标题和描述 */
    public static String removeSymbolAndHtmlTags(String html) {
        if (html == null) {
            return "";
        }
        // Order matters: tags first, then entities, then whitespace. For example, "<p>Hi&nbsp;\n
        // there</p>" becomes "Hi&nbsp;\n there", then "Hi\n there", then "Hi there".
        return NoTagHtml.removeHtmlTags(html)
                .replaceAll("&[a-zA-Z0-9#]+;", "")
                .replaceAll("\\s+", " ")
                .trim();
    }
}
