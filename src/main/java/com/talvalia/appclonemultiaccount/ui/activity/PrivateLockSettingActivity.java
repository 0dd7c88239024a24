/*
 * Private lock settings screen with rows that open the change-password and security-question
 * screens, while the invisible-patterns row is hidden. The title is applied on every resume.
 */
package com.talvalia.appclonemultiaccount.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.ui.widget.CustomItemLayout;
import com.talvalia.appclonemultiaccount.utils.AppContextHolder;

public class PrivateLockSettingActivity extends BasicActivity implements View.OnClickListener{

    private CustomItemLayout changePasswordItem;
    private CustomItemLayout securityQuestionItem;
    private CustomItemLayout invisiblePatternsItem;
    private TextView titleText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_private_lock;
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
        changePasswordItem = (CustomItemLayout)findViewById(R.id.change_password);
        securityQuestionItem = (CustomItemLayout)findViewById(R.id.change_security_question);
        invisiblePatternsItem = (CustomItemLayout)findViewById(R.id.invisible_patterns);
        changePasswordItem.setOnClickListener(this);
        securityQuestionItem.setOnClickListener(this);

        // Hidden, and it has no click listener, so it neither shows nor reacts.
        invisiblePatternsItem.setVisibility(View.GONE);
    }

    @Override
    protected void onResume(){
        super.onResume();

        // The title is set in onResume rather than onCreate, so it is reapplied each time the
        // screen returns to the foreground.
        updateTitle();
    }

    private void updateTitle(){
        titleText.setText(AppContextHolder.getString(R.string.menu_private_lock));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_password:
                // Opens the password screen with launch_mode true and the change-password title in
                // extra_title; how these extras are used is up to AppLockPasswordActivity.
                Intent pintent = new Intent(this,
                        AppLockPasswordActivity.class);
                pintent.putExtra("launch_mode",
                        true);
                pintent.putExtra("extra_title",
                        getString(R.string.al_changepassword));
                startActivity(pintent);
                break;

            case R.id.change_security_question:
                // This target reads its title from the key "title", not "extra_title" as the
                // password screen does.
                Intent intent = new Intent(this,
                        AppLockSafeQuestionActivity.class);
                intent.putExtra("title",
                        getString(R.string.al_change_security_question));
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
