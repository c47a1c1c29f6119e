/*
 * Checks, through Robolectric's record of shown toasts, the text, centring, background and left
 * icon of UniversalToastUtil's three toast kinds, and its rules for empty and repeated text.
 */
package com.gg.module.common.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.gg.MyApplication;
import com.gg.ec.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UniversalToastUtilTest {

    @Test
    public void toastsShowCentredOnTheirBackgroundButNotEmptyOrRepeatedWithinOneAndAHalfSeconds() throws Exception {
        List<Toast> shown = shadowOf(MyApplication.getInstance()).getShownToasts();
        UniversalToastUtil.showToast("plain");
        UniversalToastUtil.showToast("");
        // Empty text shows nothing, and the same text again within the window is dropped even with
        // a different icon, so only one toast is recorded.
        UniversalToastUtil.showFailedIconToast("plain");
        assertEquals(1, shown.size());
        Thread.sleep(1600);
        UniversalToastUtil.showRightIconToast("plain");
        UniversalToastUtil.showFailedIconToast("failed");
        // Index 0 is the plain toast, which has no icon to compare; indexes 1 and 2 carry the
        // success and failed icons.
        int[] icons = {0, R.drawable.toast_success, R.drawable.toast_failed};
        for (int i = 0; i < 3; i++) {
            TextView view = (TextView) shown.get(i).getView();
            assertEquals(i == 2 ? "failed" : "plain", view.getText().toString());
            assertEquals(Gravity.CENTER, shown.get(i).getGravity());
            assertEquals(R.drawable.toast_bg, shadowOf(view.getBackground()).getCreatedFromResId());
            assertEquals(icons[i], i == 0 ? 0 : shadowOf(view.getCompoundDrawables()[0]).getCreatedFromResId());
        }
    }
}
