/*
 * Loads a drawable with the application's context, so it needs MyApplication.onCreate to have run.
 */
package com.lib.util;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.gg.MyApplication;

public class ResUtil {

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(MyApplication.getInstance(), resId);
    }
}
