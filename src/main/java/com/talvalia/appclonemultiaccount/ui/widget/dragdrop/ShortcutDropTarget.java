package com.talvalia.appclonemultiaccount.ui.widget.dragdrop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The area an app is dropped on to get a home-screen shortcut; the DragController finds it by
 * its id, layout_add_shortcut.
 */
public class ShortcutDropTarget extends LinearLayout {
    /**
     * Has no behaviour of its own; it matters only through its id in the layout.
     */
    public ShortcutDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
