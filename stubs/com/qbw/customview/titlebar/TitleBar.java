/*
 * Stand-in for the TitleBar of the com.qbw customview library, which no registry reachable here serves:
 * a left area (back), the title in the centre and a right area, each telling the Listener when clicked.
 */
package com.qbw.customview.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBar extends LinearLayout {

    public interface Listener {
        void onLeftAreaClick();

        void onCenterAreaClick();

        void onRightAreaClick();
    }

    private final TextView mTitle;
    private Listener mListener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        addArea("\u2039", 0);
        mTitle = addArea(null, 1);
        addArea(null, 0);
    }

    private TextView addArea(CharSequence text, float weight) {
        int index = getChildCount();
        TextView area = new TextView(getContext());
        area.setText(text);
        area.setTextSize(18);
        area.setGravity(Gravity.CENTER);
        area.setMinWidth((int) (48 * getResources().getDisplayMetrics().density));
        area.setOnClickListener(v -> {
            if (mListener == null) {
                return;
            }
            if (index == 0) {
                mListener.onLeftAreaClick();
            } else if (index == 1) {
                mListener.onCenterAreaClick();
            } else {
                mListener.onRightAreaClick();
            }
        });
        addView(area, new LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, weight));
        return area;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }
}
