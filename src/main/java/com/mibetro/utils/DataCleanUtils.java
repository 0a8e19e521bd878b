/*
 * Two recursive walks over a cache directory, one adding up file sizes and one deleting the
 * contents, plus a formatter that turns a byte count into a short display string.
 */
package com.mibetro.utils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存目录的大小统计与清理
 */
public class DataCleanUtils {

    /** 目录（含子目录）中所有文件的字节数 */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        File[] files = file.listFiles();
        // listFiles is null when the path is not a directory or cannot be listed, so a plain file
        // or a missing path counts as 0.
        if (files == null) {
            return 0;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                size += getFolderSize(f);
            } else {
                size += f.length();
            }
        }
        return size;
    }

    /** 字节数转成 B、KB、MB、GB 表示，保留两位小数 */
    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit reaches TB: 1536 bytes becomes
        // 1.5 in KB, shown as "1.50KB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        if (unit == 0) {
            // Bytes are shown without decimals: 500 gives "500B".
            return (long) size + units[0];
        }
        return new BigDecimal(size).setScale(2, RoundingMode.HALF_UP).toPlainString() + units[unit];
    }

    /** 删除目录中的所有文件和子目录，目录本身保留 */
    public static void deleteFolderFile(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // A subdirectory is emptied first because File.delete cannot remove a directory
                // that still has entries.
                deleteFolderFile(f);
            }
            f.delete();
        }
    }
}
