/*
 * Static file helpers built on the app's base storage directory: path lookup, recursive delete,
 * human-readable sizes, and saving a bitmap as PNG.
 */
package com.dalnelio.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalnelio.me.common.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * 功能描述：文件工具
 */
public class FileHelper {

    /**
     * 应用的外部文件目录，不可用时为内部 files 目录（无需存储权限）
     */
    public static String getBasePath() {
        Context context = MyApplication.getInstance();
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files directory is used then.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 删除文件或目录（含子目录）
     */
    public static void delete(File file) {
        // listFiles is null for a plain file or an unreadable directory, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children are deleted first because File.delete only removes a directory when it is
        // empty.
        file.delete();
    }

    public static String formetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Each unit starts at 1024 of the one below it, with two decimals: 1536 becomes 1.50KB.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * 以 PNG 保存到 {basePath}/{dir}/{name}，返回文件路径
     */
    public static String save(Bitmap bitmap, String dir, String name) throws IOException {
        File folder = new File(getBasePath(), dir);
        folder.mkdirs();
        File file = new File(folder, name);
        // The stream is closed even if compress fails, and an IOException propagates to the
        // caller.
        try (OutputStream os = new FileOutputStream(file)) {
            // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return file.getAbsolutePath();
    }
}
