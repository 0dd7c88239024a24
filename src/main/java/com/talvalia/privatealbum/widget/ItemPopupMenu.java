package com.talvalia.privatealbum.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Drop-down menu whose items are the children of the given view; a click on an item closes the
 * menu and hands that item to the listener.
 */
public class ItemPopupMenu extends PopupWindow {
    private OnMenuItemClickListener mListener;

    public ItemPopupMenu(ViewGroup menuView) {
        // Focusable, so the popup takes the key events, including back, while it is shown.
        super(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the menu close it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only the children present now get the click listener, which replaces any listener they
        // already had.
        for (int i = 0; i < menuView.getChildCount(); i++) {
            menuView.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View item) {
                    // The menu is closed before the listener runs, so the listener can open
                    // another window.
                    dismiss();
                    if (mListener != null) {
                        mListener.onMenuItemClick(item);
                    }
                }
            });
        }
    }

    public void show(View anchor, int xoff, int yoff) {
        showAsDropDown(anchor, xoff, yoff);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(View item);
    }
}
