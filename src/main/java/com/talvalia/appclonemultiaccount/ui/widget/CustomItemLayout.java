/*
 * Builds a two-line settings row in code. The constructor reads the title attribute, adds both
 * text views and hides the subtitle until setSubtitle gets a non-empty string.
 */
package com.talvalia.appclonemultiaccount.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalia.appclonemultiaccount.R;

/**
 * A settings row: a title over a subtitle. The title comes from the layout's android:title; the
 * subtitle is hidden while it is empty.
 */
public class CustomItemLayout extends LinearLayout {
    private TextView mSubtitle;

    public CustomItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.selector_setting_item);
        // Converts 16 dp to pixels: at density 2.0 the padding is 32 px on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        // Asks for the single attribute android:title, so index 0 below is that title; the array
        // is recycled once it has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title});
        TextView title = new TextView(context);
        title.setText(a.getText(0));
        title.setTextColor(0xFF212121);
        title.setTextSize(16);
        a.recycle();
        addView(title);

        mSubtitle = new TextView(context);
        mSubtitle.setTextColor(0xFF757575);
        addView(mSubtitle);
        setSubtitle(null);
    }

    public void setSubtitle(String subtitle) {
        mSubtitle.setText(subtitle);
        mSubtitle.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }
}
