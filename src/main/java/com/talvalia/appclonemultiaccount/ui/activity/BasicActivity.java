package com.talvalia.appclonemultiaccount.ui.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the settings-style screens: shows the subclass's layout on create.
 */
public abstract class BasicActivity extends Activity {

    /** The layout to show; 0 shows none. */
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses that return 0 set their own content view. Others can call findViewById right
        // after super.onCreate.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
    }
}
