/*
 * Builds a twelve-key PIN pad in code and runs a small state machine over mInput and mNewPassword.
 * Key taps edit mInput through onClick, and OK goes to submit. submit clears the input, then
 * either compares it with the stored password or, in reset status, records it as the first entry
 * or confirms it and saves it through PrefUtils. refreshView sets the colours and the base prompt
 * from the current state, while submit writes error prompts directly.
 */
package com.talvalia.appclonemultiaccount.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;

/**
 * PIN pad in front of the locked screens. It checks the typed PIN against the app-lock password;
 * in reset status it asks for a new password twice and stores it instead. Either way success calls
 * the UnlockListener. Keys carry their label as tag.
 */
public class AppLockScreenView extends LinearLayout implements View.OnClickListener {
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "C", "0", "OK"};
    private static final int MIN_LENGTH = 4;
    private static final int MAX_LENGTH = 10;

    public interface UnlockListener {
        void onUnlock();
    }

    private UnlockListener mUnlockListener;
    private TextView mPromptView;
    private TextView mDotsView;
    private boolean mResetStatus = false;
    private boolean mWhiteBackground = false;
    private String mInput = "";
    /** Reset status: the new password typed once, waiting for its confirmation. */
    private String mNewPassword = null;

    public AppLockScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mPromptView = new TextView(context);
        mPromptView.setTextSize(20);
        mPromptView.setGravity(Gravity.CENTER);
        addView(mPromptView);
        mDotsView = new TextView(context);
        mDotsView.setTextSize(28);
        mDotsView.setGravity(Gravity.CENTER);
        mDotsView.setMinLines(1);
        addView(mDotsView);
        LinearLayout row = null;
        // Every third key starts a new row, giving four rows of three: 1-2-3, 4-5-6, 7-8-9 and
        // C-0-OK.
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            Button key = new Button(context);
            key.setText(KEYS[i]);
            key.setTag(KEYS[i]);
            key.setOnClickListener(this);
            // Width 0 with weight 1 splits each row evenly among its three keys.
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        refreshView();
    }

    public void setOnUnlockListener(UnlockListener listener) {
        mUnlockListener = listener;
    }

    public void setIsWhiteBackground(boolean white) {
        mWhiteBackground = white;
        refreshView();
    }

    public void setResetStatus(boolean reset) {
        mResetStatus = reset;
        initView();
        refreshView();
    }

    /** Forgets what was typed. */
    public void initView() {
        mInput = "";
        mNewPassword = null;
        showInput();
    }

    public void refreshView() {
        // There are only two colour schemes, picked by mWhiteBackground; the prompt follows the
        // reset state, so calling this replaces any error message that submit showed.
        setBackgroundColor(mWhiteBackground ? Color.WHITE : 0xFF263238);
        int textColor = mWhiteBackground ? 0xFF212121 : Color.WHITE;
        mPromptView.setTextColor(textColor);
        mDotsView.setTextColor(textColor);
        if (!mResetStatus) {
            mPromptView.setText(R.string.al_enter_password);
        } else if (mNewPassword == null) {
            mPromptView.setText(R.string.al_set_password);
        } else {
            mPromptView.setText(R.string.al_confirm_password);
        }
    }

    public void pauseView() {
        initView();
    }

    public void startLockScreen() {
        initView();
        refreshView();
    }

    public void stopLockScreen() {
        pauseView();
    }

    @Override
    public void onClick(View v) {
        String key = (String) v.getTag();
        if ("OK".equals(key)) {
            submit();
            return;
        }
        // C clears the whole entry rather than one digit, and digits past MAX_LENGTH are ignored.
        if ("C".equals(key)) {
            mInput = "";
        } else if (mInput.length() < MAX_LENGTH) {
            mInput += key;
        }
        showInput();
    }

    private void submit() {
        // The entry is cleared before it is judged, so every OK starts a fresh entry whatever the
        // outcome.
        String input = mInput;
        mInput = "";
        showInput();
        // Too-short entries are refused in every mode and leave any pending first entry in place.
        if (input.length() < MIN_LENGTH) {
            mPromptView.setText(R.string.al_password_too_short);
        } else if (!mResetStatus) {
            if (input.equals(PrefUtils.getAppLockPassword())) {
                unlock();
            } else {
                mPromptView.setText(R.string.al_wrong_password);
            }
        } else if (mNewPassword == null) {
            mNewPassword = input;
            refreshView();
        } else if (mNewPassword.equals(input)) {
            PrefUtils.setAppLockPassword(input);
            mNewPassword = null;
            unlock();
        } else {
            // A mismatch drops the first entry, so the next OK is taken as a new first entry while
            // the mismatch message stays up.
            mNewPassword = null;
            mPromptView.setText(R.string.al_password_mismatch);
        }
    }

    private void unlock() {
        if (mUnlockListener != null) {
            mUnlockListener.onUnlock();
        }
    }

    private void showInput() {
        // Builds a string of as many NUL chars as there are typed digits and turns each into a
        // dot; four digits show four dots.
        mDotsView.setText(new String(new char[mInput.length()]).replace('\0', '\u25CF'));
    }
}
