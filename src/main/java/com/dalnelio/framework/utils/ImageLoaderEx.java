/*
 * Supplies universal-image-loader's per-app cache directory and the display options used for
 * images by default.
 */
package com.dalnelio.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalnelio.me.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 功能描述：universal-image-loader 的缓存目录与默认显示选项
 */
public class ImageLoaderEx {

    public static File getCacheDir(Context context) {
        return StorageUtils.getIndividualCacheDirectory(context);
    }

    public static DisplayImageOptions getDefaultDisplayImageOptions() {
        // The launcher icon stands in for loading, empty-URI and failed images. Results are cached
        // in memory and on disk, and RGB_565 uses 2 bytes per pixel instead of 4, with no alpha.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
