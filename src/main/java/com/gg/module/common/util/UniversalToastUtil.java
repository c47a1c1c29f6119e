/*
 * Shows centred toasts with a shared background drawable through UniversalToast, in plain,
 * success-icon and failure-icon variants. Each method ignores null or empty text and drops a
 * message identical to the last one shown less than MIN_DURATION milliseconds earlier; otherwise
 * it records the text and time before showing it. The last-toast state is shared by all three
 * methods, so a success toast also suppresses an identical failure toast within the window.
 */
package com.gg.module.common.util;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.gg.MyApplication;
import com.gg.ec.android.R;
import com.lib.util.ResUtil;

import xyz.bboylin.universialtoast.UniversalToast;

public class UniversalToastUtil {

    /**
     * Text and time in milliseconds of the last toast actually shown, shared by every show method.
     */
    private static String sLastToast;
    private static long sLastToastTimestamp;

    /**
     * In milliseconds: the same text at 0 ms and at 1200 ms shows once, while a repeat at 1600 ms
     * shows again.
     */
    private static final int MIN_DURATION = 1500;

    public static void showToast(String toast) {
        showToast(toast, Toast.LENGTH_SHORT);
    }

    public static void showToast(String toast, int duration) {
        if (TextUtils.isEmpty(toast)) {
            return;
        }
        // Only equal text is throttled, so different messages still show in quick succession.
        if (toast.equals(sLastToast) && System.currentTimeMillis() - sLastToastTimestamp < MIN_DURATION) {
            return;
        }
        sLastToast = toast;
        sLastToastTimestamp = System.currentTimeMillis();
        UniversalToast.makeText(MyApplication.getInstance(), toast, duration, 1)
                .setGravity(Gravity.CENTER, 0, 0)
                .setBackground(ResUtil.getDrawable(R.drawable.toast_bg))
                .show();
    }

    public static void showRightIconToast(String toast) {
        if (TextUtils.isEmpty(toast)) {
            return;
        }
        if (toast.equals(sLastToast) && System.currentTimeMillis() - sLastToastTimestamp < MIN_DURATION) {
            return;
        }
        sLastToast = toast;
        sLastToastTimestamp = System.currentTimeMillis();
        UniversalToast.makeText(MyApplication.getInstance(), toast, Toast.LENGTH_SHORT, 1)
                .setGravity(Gravity.CENTER, 0, 0)
                .setBackground(ResUtil.getDrawable(R.drawable.toast_bg))
                .setIcon(R.drawable.toast_success)
                .show();
    }

    public static void showFailedIconToast(String toast) {
        if (TextUtils.isEmpty(toast)) {
            return;
        }
        if (toast.equals(sLastToast) && System.currentTimeMillis() - sLastToastTimestamp < MIN_DURATION) {
            return;
        }
        sLastToast = toast;
        sLastToastTimestamp = System.currentTimeMillis();
        UniversalToast.makeText(MyApplication.getInstance(), toast, Toast.LENGTH_SHORT, 1)
                .setGravity(Gravity.CENTER, 0, 0)
                .setBackground(ResUtil.getDrawable(R.drawable.toast_bg))
                .setIcon(R.drawable.toast_failed)
                .show();
    }

}
