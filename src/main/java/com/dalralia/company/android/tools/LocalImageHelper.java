/*
 * Keeps the app-specific external image folder in a static field; init must run first, or
 * getFolder returns null.
 */
package com.dalralia.company.android.tools;

import android.content.Context;

import java.io.File;

/**
 * 本地图片目录（外部存储上应用自己的image目录）
 */
public class LocalImageHelper {
    private static File folder;

    public static void init(Context context) {
        folder = context.getExternalFilesDir("image");
    }

    /**
     * 图片目录，外部存储不可用时为null
     */
    public static File getFolder() {
        return folder;
    }
}
