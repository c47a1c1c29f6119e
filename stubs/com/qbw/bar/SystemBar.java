/*
 * Stand-in for SystemBar of the com.qbw bar library, which no registry reachable here serves: colours the
 * status bar. The two flags are taken as the callers give them.
 */
package com.qbw.bar;

import android.app.Activity;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

public class SystemBar {

    public static void setColor(Activity activity, boolean arg1, int colorRes, boolean arg3) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
