/*
 * Round action button whose icon is always fab_plus: it is set after the parent constructor, so it
 * replaces any src from the layout attributes.
 */
package com.talvalia.privatealbum.widget.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;

import com.talvalia.appclonemultiaccount.R;

/**
 * Floating action button that shows the add shape.
 */
public class AddFloatingActionButton extends FloatingActionButton {

    public AddFloatingActionButton(Context context) {
        this(context, null);
    }

    public AddFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.fab_plus);
    }
}
