/*
 * Wraps the dialog_choice layout in a Dialog with no system title. The private constructor finds
 * the title, content frame and both buttons, labels the buttons with the platform OK and Cancel
 * strings, and routes their clicks through onButtonClick. The setters only change text,
 * visibility, the content view or the stored listeners, so they can be called in any order after
 * create.
 */
package com.talvalia.appclonemultiaccount.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvalia.appclonemultiaccount.R;

/**
 * Dialog with a title, a content view of the caller's and a negative and a positive button. A
 * button without a listener just dismisses the dialog.
 */
public class ChoiceDialog extends Dialog {
    private TextView mTitle;
    private FrameLayout mContent;
    private TextView mPositiveButton;
    private TextView mNegativeButton;
    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;

    /**
     * Private; callers go through create.
     */
    private ChoiceDialog(Context context) {
        super(context);
        // Must come before setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choice);
        mTitle = (TextView) findViewById(R.id.choice_dialog_title);
        mContent = (FrameLayout) findViewById(R.id.choice_dialog_content);
        mPositiveButton = (TextView) findViewById(R.id.choice_dialog_positive);
        mNegativeButton = (TextView) findViewById(R.id.choice_dialog_negative);
        mPositiveButton.setText(android.R.string.ok);
        mNegativeButton.setText(android.R.string.cancel);
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so a listener set after construction still takes
                // effect.
                onButtonClick(mPositiveListener, v);
            }
        });
        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(mNegativeListener, v);
            }
        });
    }

    public static ChoiceDialog create(Context context) {
        return new ChoiceDialog(context);
    }

    /**
     * A listener replaces the default dismiss, so it must close the dialog itself if it should
     * close.
     */
    private void onButtonClick(View.OnClickListener listener, View v) {
        if (listener != null) {
            listener.onClick(v);
        } else {
            dismiss();
        }
    }

    public void setTitleText(String title) {
        mTitle.setText(title);
    }

    public void setTitleText(int resId) {
        mTitle.setText(resId);
    }

    public void setPositiveText(int resId) {
        mPositiveButton.setText(resId);
    }

    public void setNegativeText(int resId) {
        mNegativeButton.setText(resId);
    }

    /** Keeps the positive button alone. */
    public void setSingleButtonMode() {
        mNegativeButton.setVisibility(View.GONE);
    }

    public void hidePositiveButton() {
        mPositiveButton.setVisibility(View.GONE);
    }

    /**
     * Drops any earlier custom view, so the frame holds one view at a time.
     */
    public void setCustomView(View view) {
        mContent.removeAllViews();
        mContent.addView(view);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        mPositiveListener = listener;
    }

    public void setNegativeClickListener(View.OnClickListener listener) {
        mNegativeListener = listener;
    }
}
