package com.talvalia.appclonemultiaccount.ui.widget.dragdrop;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.talvalia.appclonemultiaccount.R;

/**
 * A grid cell showing one app: icon, name, clone mark and badge. The tag tells which grid it is in.
 */
public class AppCell extends FrameLayout implements DragSource {
    public AppCell(Context context, String tag) {
        super(context);
        // Set before inflating; the tag names the grid this cell belongs to and is read through
        // getTag().
        setTag(tag);
        LayoutInflater.from(context).inflate(R.layout.view_app_cell, this, true);
    }
}
