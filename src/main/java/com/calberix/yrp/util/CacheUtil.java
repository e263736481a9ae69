/*
 * Measures and clears app cache folders. getDirSize walks a directory tree and sums file lengths,
 * and formatSize turns a byte count into KB, MB or G text. The two size methods add the internal
 * cache to either the external cache or a caller-given folder. clearCache removes the internal
 * cache directory and the given path recursively through deleteFile.
 */
package com.calberix.yrp.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

public class CacheUtil {

    public static String getTotalCacheSize(Context context) {
        long cacheSize = getDirSize(context.getCacheDir());
        String cacheSizeWithFileStr = "0";
        // The external cache is counted only while external storage is mounted.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cacheSize += getDirSize(context.getExternalCacheDir());
        }
        cacheSizeWithFileStr = formatSize(cacheSize, "0");
        return cacheSizeWithFileStr;
    }

    public static String getCacheSizeWithFile(Context context, File file) {
        long cacheSize = getDirSize(context.getCacheDir());
        cacheSize += getDirSize(file);
        String cacheSizeWithFileStr = "0";
        cacheSizeWithFileStr = formatSize(cacheSize, "0");
        return cacheSizeWithFileStr;
    }

    public static String formatSize(long size, String decimalFormat) {
        DecimalFormat df = new DecimalFormat(decimalFormat);
        // Any size below 1 KB, zero included, reports as 0KB; with the pattern "0" larger sizes
        // round to whole units, so 1536 bytes becomes 1.5 and formats as 2KB.
        if (size < 1024) {
            return "0KB";
        }
        if (size < 1024 * 1024) {
            double f = (double) size / 1024;
            return df.format(f) + "KB";
        }
        if (size < 1024 * 1024 * 1024) {
            double f = (double) size / (1024 * 1024);
            return df.format(f) + "MB";
        }
        double f = (double) size / (1024 * 1024 * 1024);
        return df.format(f) + "G";
    }

    public static void clearCache(Context context, File file) {
        deleteFile(context.getCacheDir());
        deleteFile(file);
    }

    public static boolean deleteFile(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            // Depth-first: children are deleted first because a directory must be empty before its
            // own delete can succeed, and the first failure ends the walk with false.
            for (String c : children) {
                boolean success = deleteFile(new File(dir, c));
                if (!success) {
                    return false;
                }
            }
        }
        if (dir != null) {
            return dir.delete();
        }
        return false;
    }

    public static long getDirSize(File dir) {
        long size = 0;
        try {
            for (File f : dir.listFiles()) {
                if (f.isDirectory()) {
                    size += getDirSize(f);
                } else {
                    size += f.length();
                }
            }
            return size;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
}
