/*
 * Keeps at most one popup, in the static sPopup. show first dismisses any current popup, builds a
 * vertical list of text rows from the items in order and drops it below the anchor. dismiss closes
 * the popup and forgets it. Tapping a row runs only that item's listener and leaves the popup open
 * until dismiss is called.
 */
package com.talvalia.appclonemultiaccount.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvalia.appclonemultiaccount.R;

import java.util.List;

/**
 * A drop-down menu under an anchor; each row carries its item's id as its view id and calls the
 * item's listener when tapped. One menu shows at a time.
 */
public class MenuPopup {
    private static PopupWindow sPopup;

    public static class Item {
        final int id;
        final String title;
        final View.OnClickListener listener;

        public Item(int id, String title, View.OnClickListener listener) {
            this.id = id;
            this.title = title;
            this.listener = listener;
        }
    }

    public static void show(View anchor, List<Item> items) {
        dismiss();
        Context context = anchor.getContext();
        // Sizes are given in dp and multiplied by density; the 180 dp minimum width, for example,
        // is 540 px at density 3.0.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (Item item : items) {
            TextView row = new TextView(context);
            row.setId(item.id);
            row.setText(item.title);
            row.setTextColor(context.getResources().getColor(R.color.home_text_dark));
            row.setTextSize(16);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinWidth((int) (180 * density));
            row.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
            row.setOnClickListener(item.listener);
            list.addView(row);
        }
        // The last argument makes the popup focusable, so it takes key and touch input while it is
        // shown.
        sPopup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        sPopup.setOutsideTouchable(true);
        sPopup.showAsDropDown(anchor);
    }

    public static void dismiss() {
        if (sPopup != null) {
            if (sPopup.isShowing()) {
                sPopup.dismiss();
            }
            // The reference is dropped even when the popup has already closed on its own, so a
            // later call here does nothing.
            sPopup = null;
        }
    }
}
