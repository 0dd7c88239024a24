/*
 * A ViewGroup that works as a fan menu. Its first child is a toggle button anchored at the bottom
 * centre, and the other children are laid out on a half circle above it. Toggling rotates the
 * button, slides the items between the button and their arc positions, swaps the background
 * between transparent and the panel colour, and flips the open or closed state. Clicking an item
 * closes the panel and reports its child index to the listener. While the panel is open, a click
 * on its background also closes it.
 */
package com.talvalia.privatealbum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.utils.LogUtils;

public class ControlPanel extends ViewGroup implements View.OnClickListener {
    private static final boolean DEBUG = LogUtils.DEBUG;

    /**
     * Distance in pixels from the toggle button's bottom edge to each item.
     */
    private float mRadius = 400f;
    private int mPanelColor = getResources().getColor(R.color.panel_background);
    private int mTransparentColor = getResources().getColor(R.color.transparent);
    private float mOpenAngle = 45f;
    private int mOpenDuration = 300;
    private int mItemDuration = 200;
    /**
     * Starts closed. toggleState flips it at the end of animateItems, after the animations have
     * been chosen from the old state.
     */
    private State mState = State.PANEL_CLOSE;

    private OnPanelItemClickListener mItemClickListener;

    public enum State {
        PANEL_OPEN, PANEL_CLOSE
    }

    public interface OnPanelItemClickListener {
        void onItemClick(View view, int position);
    }

    public ControlPanel(Context context) {
        this(context, null);
    }

    public ControlPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(mTransparentColor);
        setOnClickListener(this);
        // While the panel is closed it takes no clicks, so touches on its empty area are not
        // consumed.
        setClickable(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            final View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions are recomputed only when the bounds change.
        if (changed) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            // Child 0 must be the toggle button, so the panel needs at least one child.
            final View toggleButton = getChildAt(0);
            toggleButton.setOnClickListener(this);

            toggleButton.layout((width - toggleButton.getMeasuredWidth()) / 2,
                                height -getPaddingBottom() - toggleButton.getMeasuredHeight(),
                                (width + toggleButton.getMeasuredWidth()) / 2,
                                height - getPaddingBottom());

            // The other children sit on a half circle above the toggle button
            int count = getChildCount();
            for (int i = 0; i < count - 1; ++i) {
                final View child = getChildAt(i + 1);

                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                // The angles split the half circle into count equal steps and skip both ends. With
                // 4 children, the three items sit at 45, 90 and 135 degrees.
                double angle = Math.PI / count * (i + 1);

                // Subtracting the cosine puts the first item on the left and the last on the
                // right, and the sine lifts items upward. With radius 400, the 90 degree item is
                // centred with its bottom 400 px above the toggle button's bottom.
                int childLeft = (int)((width - childWidth) / 2 - mRadius * Math.cos(angle));
                int childTop = (int)(height - childHeight - mRadius * Math.sin(angle));

                child.layout(childLeft, childTop - getPaddingBottom(),
                             childLeft + childWidth, childTop - getPaddingBottom() + childHeight);

                // Items start hidden while the panel is closed.
                if (isClosed()) {
                    child.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A click on the toggle always toggles. Any other click routed here, such as one on the
        // panel background, only closes an open panel.
        if (v == getChildAt(0) || !isClosed()) {
            togglePanel();
        }
    }

    public void setOnPanelItemClickListener(OnPanelItemClickListener listener) {
        mItemClickListener = listener;
    }

    public boolean isClosed() {
        return mState == State.PANEL_CLOSE;
    }

    public void togglePanel() {
        if (DEBUG) {
            Log.d("ControlPanel", "togglePanel");
        }

        // The rotation and item animations read the state before it flips. animateItems then flips
        // it, so the background and clickability below already see the new state.
        rotateToggleButton(getChildAt(0), 0f, mOpenAngle, mOpenDuration);

        animateItems(mItemDuration);

        setBackgroundColor(isClosed() ? mTransparentColor : mPanelColor);

        setClickable(!isClosed());
    }

    private void rotateToggleButton(View toggleButton, float fromDegrees, float toDegrees,
                                    int duration) {
        // Opening turns the button from 0 to 45 degrees, and closing turns it back. Fill-after
        // keeps the end angle once the animation finishes.
        Animation rotate = new RotateAnimation(isClosed() ? fromDegrees : toDegrees,
                                                 isClosed() ? toDegrees : fromDegrees,
                                                 Animation.RELATIVE_TO_SELF, 0.5f,
                                                 Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(duration);
        rotate.setFillAfter(true);
        toggleButton.startAnimation(rotate);
    }

    private void animateItems(int duration) {
        int count = getChildCount();
        for (int i = 0; i < count - 1; ++i) {
            final View child = getChildAt(i + 1);

            child.setVisibility(View.VISIBLE);
            // Items become clickable when the panel opens and stop being clickable when it closes.
            // The click listener is attached only on opening.
            child.setClickable(isClosed());

            double angle = Math.PI / count * (i + 1);

            final int offsetX = (int)(mRadius * Math.cos(angle));
            final int offsetY = (int)(mRadius * Math.sin(angle));

            TranslateAnimation translate = null;
            if (isClosed()) {
                // Opening starts each item displaced back onto the toggle button and slides it out
                // to its arc position. Closing runs the reverse.
                translate = new TranslateAnimation(offsetX, 0, offsetY, 0);
            } else {
                translate = new TranslateAnimation(0, offsetX, 0, offsetY);
            }

            translate.setDuration(duration);
            translate.setFillAfter(true);


            translate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The state is read when the animation ends, so an item is hidden only if the
                    // panel is still closed at that moment.
                    if (isClosed()) {
                        child.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            child.startAnimation(translate);

            // The reported position is the child index, from 1 to getChildCount() - 1, because
            // index 0 is the toggle button.
            final int index = i + 1;
            if (child.isClickable()) {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The panel closes before the listener runs.
                        togglePanel();
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClick(v, index);
                        }
                    }
                });
            }
        }
        toggleState();
    }

    private void toggleState() {
        mState = (mState == State.PANEL_OPEN) ? State.PANEL_CLOSE : State.PANEL_OPEN;
    }
}
