/*
 * A list row that shows a text label next to a check box. It makes the whole row Checkable by
 * handing every checked-state call to that box, so a ListView in choice mode can check and uncheck
 * the row directly.
 */
package com.talvalia.privatealbum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvalia.appclonemultiaccount.R;

public class ChoiceView extends FrameLayout implements Checkable {
    private TextView mTextView;
    private CheckBox mCheckBox;

    public ChoiceView(Context context) {
        this(context, null);
    }

    public ChoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChoiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflates the row layout into this frame. The two lookups below depend on its ids.
        inflate(context, R.layout.single_choice_item, this);

        mTextView = (TextView)findViewById(R.id.single_choice_text);
        mCheckBox = (CheckBox)findViewById(R.id.single_choice_checkbox);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    @Override
    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    @Override
    public void toggle() {
        mCheckBox.toggle();
    }
}
