package com.talvalia.privatealbum.widget.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.talvalia.appclonemultiaccount.R;

/**
 * Round action button: its own round background with the icon given as src.
 */
public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.fab_background);
    }
}
