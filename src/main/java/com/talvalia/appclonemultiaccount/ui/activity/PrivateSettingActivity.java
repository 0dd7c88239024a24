/*
 * Menu that routes each visible row to its settings screen: the lock row to
 * PrivateLockSettingActivity and the browser row to PrivateBrowserSettingActivity. All four rows
 * share this activity as their click listener.
 */
package com.talvalia.appclonemultiaccount.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.ui.widget.CustomItemLayout;

/**
 * Entry menu for the private settings; the lock and browser items are visible, the camera and
 * photo items are hidden.
 */
public class PrivateSettingActivity extends BasicActivity implements View.OnClickListener{

    private CustomItemLayout lockItem;
    private CustomItemLayout browserItem;
    private CustomItemLayout cameraItem;
    private CustomItemLayout photoItem;
    private TextView titleText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_private_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout navi = (RelativeLayout) findViewById(R.id.navi_bar);
        navi.findViewById(R.id.titleBackView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleText = (TextView)findViewById(R.id.titleTextView);
        titleText.setText(R.string.menu_private_settings);

        lockItem = (CustomItemLayout) findViewById(R.id.private_lock);
        browserItem = (CustomItemLayout) findViewById(R.id.private_browser);
        cameraItem = (CustomItemLayout) findViewById(R.id.private_camera);
        photoItem = (CustomItemLayout) findViewById(R.id.private_photo);

        lockItem.setOnClickListener(this);
        browserItem.setOnClickListener(this);
        // Camera and photo also get the listener, but onClick has no case for them and they are
        // hidden below.
        cameraItem.setOnClickListener(this);
        photoItem.setOnClickListener(this);

        // Camera and photo have no screen to open: they stay hidden, and hidden views get no touches.
        cameraItem.setVisibility(View.GONE);
        photoItem.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        // Left null for any id without a case.
        Intent intent = null;

        switch (v.getId()) {
            case R.id.private_lock:
                intent = new Intent(this, PrivateLockSettingActivity.class);
                break;
            case R.id.private_browser:
                intent = new Intent(this, PrivateBrowserSettingActivity.class);
                break;
        }

        // Any exception from startActivity is swallowed, including the NullPointerException raised
        // by a null intent, so the menu simply stays open.
        try {
            startActivity(intent);
        } catch (Exception ex) {
        }
    }
}
