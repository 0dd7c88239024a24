/*
 * Hosts a lock-screen view for entering the app-lock password; a successful unlock sets RESULT_OK
 * and finishes. initScreenView picks the first mode from whether a safety question is set and
 * enabled. onResume then lets intent extras override the reset status, background and title, and
 * it refreshes the view after applying them. Back from a window launch posts the package name to
 * the shared handler, and the right title button opens the safety-question screen, then closes
 * this one.
 */
package com.talvalia.appclonemultiaccount.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.HandlerHolder;
import com.talvalia.appclonemultiaccount.ui.view.AppLockScreenView;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;

public class AppLockPasswordActivity extends BasicActivity implements View.OnClickListener {

    /**
     * These fields are set only from intent extras in onResume and keep their earlier values when
     * an extra is absent.
     */
    private boolean fromWindow = false;
    private String packageName = "";
    private String title = "";
    private boolean resetStatus = false;
    private TextView titleView;
    private AppLockScreenView screenView;
    private TextView rightButton;
    private boolean whiteBackground = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_applock_password;
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        RelativeLayout naviBar = (RelativeLayout) findViewById(R.id.navi_bar);
        naviBar.findViewById(R.id.titleBackView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.titleTextView);
        titleView.setText(R.string.menu_title_name_default);
        initScreenView();
    }

    private void updateTitle() {
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * Registered on the view before initView runs.
     */
    private AppLockScreenView.UnlockListener unlockListener = new AppLockScreenView.UnlockListener() {
        @Override
        public void onUnlock() {
            setResult(Activity.RESULT_OK);
            finish();
        }
    };

    protected void initScreenView() {
        rightButton = (TextView) findViewById(R.id.main_title_btn_right);
        rightButton.setOnClickListener(this);
        screenView = (AppLockScreenView) findViewById(R.id.appLockScreenView);
        screenView.setOnUnlockListener(unlockListener);
        screenView.initView();

        // The right button is shown only when a safety question exists and is enabled; otherwise
        // it is hidden and the view starts in reset status.
        if((TextUtils.isEmpty(PrefUtils.getSafeQuestion())) || (!PrefUtils.isSafeQuestionEnabled())) {
            rightButton.setVisibility(View.GONE);
            screenView.setResetStatus(true);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            screenView.setIsWhiteBackground(true);
            screenView.setResetStatus(false);
        }
        screenView.refreshView();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getIntent() != null){
            // The hasExtra checks keep the defaults when an extra is missing; for example,
            // launch_mode true hides the right button even when a safety question is set.
            if(getIntent().hasExtra("key_jump_from_window")) {
                fromWindow = getIntent().getBooleanExtra("key_jump_from_window", false);
            }
            if(getIntent().hasExtra("key_appclone_package_name")) {
                packageName = getIntent().getStringExtra("key_appclone_package_name");
            }
            if (getIntent().hasExtra("extra_title")) {
                title = getIntent().getStringExtra("extra_title");
            }
            if (getIntent().hasExtra("launch_mode")) {
                resetStatus = getIntent().getBooleanExtra("launch_mode", false);
                // A false launch_mode does not show the button again if initScreenView hid it.
                screenView.setResetStatus(resetStatus);
                if (resetStatus) {
                    rightButton.setVisibility(View.GONE);
                }
            }
            if (getIntent().hasExtra("password_background")) {
                whiteBackground = getIntent().getBooleanExtra("password_background", true);
                screenView.setIsWhiteBackground(whiteBackground);
            }
            screenView.refreshView();

        }
        // Runs after the extras are read, so a non-empty extra_title replaces the default title;
        // an empty one keeps the default.
        updateTitle();
    }

    @Override public void onPause() {
        super.onPause();
       screenView.pauseView();
    }

    @Override
    public void onBackPressed() {
        // The handler gets message 4 with the package name only when the screen was launched from
        // a window, a handler exists and the package name is non-empty; normal back handling
        // follows in every case.
        if(fromWindow) {
            Handler h = HandlerHolder.getHandler();
            if(h != null){
                if(!TextUtils.isEmpty(packageName)){
                    Message msg = h.obtainMessage(4);
                    msg.obj = packageName;
                    h.sendMessage(msg);
                }

            }
        }
        super.onBackPressed();
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {

            case R.id.main_title_btn_right:
                // The finally block finishes this screen even if startActivity throws, and the
                // exception still propagates.
                try {
                    Intent intent = new Intent(this, AppLockSafeQuestionActivity.class);
                    intent.putExtra("title", getString(R.string.al_change_security_question));
                    intent.putExtra("password_reset", true);
                    startActivity(intent);
                } finally {
                    finish();
                }
                break;
        }
    }
}
