package com.talvalia.appclonemultiaccount.utils;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewUtils {

    /** The view's bounds in screen coordinates. */
    public static RectF getViewRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
