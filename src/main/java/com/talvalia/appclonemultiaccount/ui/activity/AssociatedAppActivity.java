/*
 * Shows a one-button notice naming two apps taken from the start intent's extras, and closes when
 * the button is tapped.
 */
package com.talvalia.appclonemultiaccount.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.utils.PackageUtils;

/**
 * Tells the user that the companion app of a cloned app ("key_associate_app" of "key_origin_app")
 * was cloned too.
 */
public class AssociatedAppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_associated_app);
        String origin = getIntent().getStringExtra("key_origin_app");
        // Both names are looked up with PackageUtils.getAppName; the message format takes the
        // companion app's name as its first argument and the origin app's name as its second.
        String associate = getIntent().getStringExtra("key_associate_app");
        ((TextView) findViewById(R.id.txt_associated_app)).setText(getString(R.string.associated_app_cloned,
                PackageUtils.getAppName(this, associate), PackageUtils.getAppName(this, origin)));
        findViewById(R.id.btn_associated_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
