/*
 * Stand-in for UniversalToast (xyz.bboylin), which no registry reachable here serves: a Toast whose view
 * shows the text beside an optional icon on the given background, at the given gravity.
 */
package xyz.bboylin.universialtoast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class UniversalToast {

    private final Toast mToast;
    private final TextView mView;

    private UniversalToast(Context context, String text, int duration) {
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mView = new TextView(context);
        mView.setText(text);
        mView.setTextColor(Color.WHITE);
        mView.setGravity(Gravity.CENTER_VERTICAL);
        mView.setCompoundDrawablePadding(padding);
        mView.setPadding(padding, padding, padding, padding);
        mToast = new Toast(context);
        mToast.setDuration(duration);
        mToast.setView(mView);
    }

    /** type is taken as the callers give it. */
    public static UniversalToast makeText(Context context, String text, int duration, int type) {
        return new UniversalToast(context, text, duration);
    }

    public UniversalToast setGravity(int gravity, int xOffset, int yOffset) {
        mToast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    public UniversalToast setBackground(Drawable background) {
        mView.setBackground(background);
        return this;
    }

    public UniversalToast setIcon(int iconRes) {
        mView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        return this;
    }

    public void show() {
        mToast.show();
    }
}
