/*
 * Supplies image loader display options for user avatars and for before and after car pictures.
 * Each set uses one drawable for the loading, empty URI and failure states, and caches in memory
 * and on disk.
 */
package com.calmerex.android.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.xichexia.android.R;

public class ImageDisplayOptionUtils {
    /**
     * A new options object is built on every call, so callers never share one instance.
     */
    public static DisplayImageOptions getUserDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_user).showImageForEmptyUri(R.drawable.bg_user)
                .showImageOnFail(R.drawable.bg_user).cacheInMemory(true).cacheOnDisk(true).build();
    }

    public static DisplayImageOptions getCarBeforeOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.before_bg).showImageForEmptyUri(R.drawable.before_bg)
                .showImageOnFail(R.drawable.before_bg).cacheInMemory(true).cacheOnDisk(true).build();
    }

    public static DisplayImageOptions getCarAfterOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.after_bg).showImageForEmptyUri(R.drawable.after_bg)
                .showImageOnFail(R.drawable.after_bg).cacheInMemory(true).cacheOnDisk(true).build();
    }
}
