package com.talvalia.privatealbum.widget.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.talvalia.appclonemultiaccount.R;

/**
 * Column of action buttons over a menu button (id fab_expand_menu_button) that it adds itself,
 * lined up on the right; the buttons show only while the menu is expanded, and a tap on the menu
 * button expands or collapses.
 */
public class FloatingActionsMenu extends LinearLayout {
    private final AddFloatingActionButton mAddButton;
    private boolean mExpanded;

    /**
     * Only this XML constructor exists, so the menu is always inflated from a layout.
     */
    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.RIGHT);
        mAddButton = new AddFloatingActionButton(context);
        mAddButton.setId(R.id.fab_expand_menu_button);
        mAddButton.setContentDescription(context.getString(R.string.fab_menu));
        mAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExpanded) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // It is added after the inflated children, so it ends up last, at the bottom of the
        // column.
        addView(mAddButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // This hides the inflated buttons, so the menu starts collapsed.
        collapse();
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void expand() {
        setExpanded(true);
    }

    public void collapse() {
        setExpanded(false);
    }

    private void setExpanded(boolean expanded) {
        mExpanded = expanded;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The menu button is never hidden, so the menu can always be expanded again.
            if (child != mAddButton) {
                // A child added later keeps its own visibility until the next expand or collapse.
                child.setVisibility(expanded ? VISIBLE : GONE);
            }
        }
    }
}
