/*
 * Shows a guide in a full-window PopupWindow whose content is a GuideLayer holding the bubble
 * view. A Builder collects every setting and build wraps it; show then makes the bubble, either
 * from the caller's layout or as a rounded green TextView. GuideLayer turns the target into its
 * own coordinates in onLayout, places the bubble above or below it there, and onDraw paints the
 * mask, the highlight ring and the arrow from that same rectangle. The popup's dismiss listener
 * relays to the caller's OnGuideDismissListener, and Builder.dismiss reaches the popup through the
 * instance build made.
 */
package com.talvalia.appclonemultiaccount.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A one-time guide: a text bubble with an arrow pointing at a target view, over the whole window.
 * The mask dims all but the target, the highlight rings it. A tap anywhere dismisses the guide.
 * Target rectangles are in screen coordinates.
 */
public class TutorialGuides {
    /**
     * Called once the popup is dismissed, whether by a tap or by Builder.dismiss.
     */
    public interface OnGuideDismissListener {
        void onDismiss(TutorialGuides guides);
    }

    private final Builder mBuilder;
    /**
     * Set only inside show; stays null until then, which Builder.dismiss checks for.
     */
    private PopupWindow mPopup;

    private TutorialGuides(Builder builder) {
        mBuilder = builder;
    }

    public void show() {
        final Activity activity = mBuilder.mActivity;
        View bubble;
        TextView textView = null;
        // A non-zero layout resource takes the place of the default bubble.
        if (mBuilder.mLayoutRes != 0) {
            bubble = LayoutInflater.from(activity).inflate(mBuilder.mLayoutRes, null);
            // A textId of -1 skips the lookup; an id whose view is not a TextView also leaves the
            // text unset.
            View v = mBuilder.mTextId != -1 ? bubble.findViewById(mBuilder.mTextId) : null;
            if (v instanceof TextView) {
                textView = (TextView) v;
            }
        } else {
            // Default bubble: white text with 12dp padding on a green background with 6dp rounded
            // corners.
            textView = new TextView(activity);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(BUBBLE_COLOR);
            bg.setCornerRadius(dp(activity, 6));
            textView.setBackground(bg);
            textView.setTextColor(Color.WHITE);
            int pad = dp(activity, 12);
            textView.setPadding(pad, pad, pad, pad);
            bubble = textView;
        }
        if (textView != null) {
            textView.setText(mBuilder.mText);
        }
        // The layer holds the bubble and draws everything else the guide shows.
        GuideLayer layer = new GuideLayer(activity, mBuilder, bubble);
        mPopup = new PopupWindow(layer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Transparent, so only what the layer draws is visible over the window.
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mBuilder.mListener != null) {
                    mBuilder.mListener.onDismiss(TutorialGuides.this);
                }
            }
        });
        // The layer fills the window, so a tap anywhere, the bubble included, dismisses the guide.
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopup.dismiss();
            }
        });
        // Anchored to the decor view at 0,0; the activity's window must be attached for this to
        // succeed.
        mPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    private static final int BUBBLE_COLOR = 0xFF2E7D32;

    private static int dp(Context context, float dp) {
        // Rounds to the nearest pixel: 6dp at density 1.5 is 9.0 + 0.5 = 9.5, truncated to 9px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static class Builder {
        private final Activity mActivity;
        private String mText = "";
        private int mGravity = Gravity.BOTTOM;
        private View mTargetView;
        /**
         * When set it wins over the view in onLayout; it is copied into GuideLayer's own
         * rectangle, not changed.
         */
        private RectF mTargetRect;
        private boolean mHighlight;
        private boolean mMaskEnabled;
        private boolean mArrowVisible = true;
        private int mLayoutRes;
        private int mTextId = -1;
        private float mOffsetY;
        /**
         * Negative means use the arrow size, 10dp, as the gap.
         */
        private float mTextMargin = -1;
        private OnGuideDismissListener mListener;
        /**
         * Kept so dismiss can reach the popup of the instance built last.
         */
        private TutorialGuides mGuides;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setText(String text) {
            mText = text;
            return this;
        }

        /** Gravity.TOP puts the bubble above the target, Gravity.BOTTOM below it. */
        public Builder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        /**
         * Clears any rectangle, so the view's on-screen bounds are used.
         */
        public Builder setAnchorView(View view) {
            mTargetView = view;
            mTargetRect = null;
            return this;
        }

        public Builder setAnchorRect(View view, RectF rect) {
            return setTarget(view, rect);
        }

        public Builder setTarget(View view, RectF rect) {
            mTargetView = view;
            mTargetRect = rect;
            return this;
        }

        public Builder setHighlight(boolean highlight) {
            mHighlight = highlight;
            return this;
        }

        public Builder setMaskEnabled(boolean enabled) {
            mMaskEnabled = enabled;
            return this;
        }

        public Builder setArrowVisible(boolean visible) {
            mArrowVisible = visible;
            return this;
        }

        /**
         * Uses a layout of one's own as the bubble; textId is its TextView, -1 shows the layout as
         * it is, with no text set.
         */
        public Builder setLayout(int layoutRes, int textId) {
            mLayoutRes = layoutRes;
            mTextId = textId;
            return this;
        }

        public Builder setOffsetY(float offsetY) {
            mOffsetY = offsetY;
            return this;
        }

        /** The gap in pixels between the target and the bubble. */
        public Builder setTextMargin(float margin) {
            mTextMargin = margin;
            return this;
        }

        public Builder setOnDismissListener(OnGuideDismissListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Each call makes a new instance and replaces the one dismiss acts on.
         */
        public TutorialGuides build() {
            mGuides = new TutorialGuides(this);
            return mGuides;
        }

        /**
         * Does nothing before show or after the guide is already gone.
         */
        public void dismiss() {
            if (mGuides != null && mGuides.mPopup != null && mGuides.mPopup.isShowing()) {
                mGuides.mPopup.dismiss();
            }
        }
    }

    private static class GuideLayer extends FrameLayout {
        private final Builder mBuilder;
        private final View mBubble;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mTarget = new RectF();
        /**
         * 10dp; half the arrow's base width, the default gap and the highlight's corner radius.
         */
        private final int mArrow;

        GuideLayer(Context context, Builder builder, View bubble) {
            super(context);
            mBuilder = builder;
            mBubble = bubble;
            mArrow = dp(context, 10);
            setWillNotDraw(false);
            // Wrap-content so the bubble measures to its content; onLayout then moves it next to
            // the target.
            addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The superclass lays the bubble out first; the layout call below overrides its
            // position.
            super.onLayout(changed, left, top, right, bottom);
            int[] own = new int[2];
            // Target bounds come in screen coordinates and are shifted by the layer's own screen
            // position, so a status bar of 60px moves a target at y 500 to y 440.
            getLocationOnScreen(own);
            View view = mBuilder.mTargetView;
            if (mBuilder.mTargetRect != null) {
                mTarget.set(mBuilder.mTargetRect);
            } else if (view != null) {
                int[] loc = new int[2];
                view.getLocationOnScreen(loc);
                mTarget.set(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
            } else {
                // With no target the guide points at a zero-size spot in the middle of the layer.
                mTarget.set(getWidth() / 2, getHeight() / 2, getWidth() / 2, getHeight() / 2);
            }
            mTarget.offset(-own[0], -own[1]);
            int w = mBubble.getMeasuredWidth();
            int h = mBubble.getMeasuredHeight();
            float gap = mBuilder.mTextMargin >= 0 ? mBuilder.mTextMargin : mArrow;
            // Centres the bubble on the target but keeps it inside the width: layer 1080, bubble
            // 400, target centre 1000 gives 800, clamped to 680.
            int x = (int) Math.max(0, Math.min(getWidth() - w, mTarget.centerX() - w / 2));
            // Only Gravity.TOP puts the bubble above; any other value places it below.
            int y = (int) (mBuilder.mGravity == Gravity.TOP ? mTarget.top - gap - h : mTarget.bottom + gap);
            // Applied after the gap, so it moves the bubble without changing where the arrow tip
            // is.
            y += (int) mBuilder.mOffsetY;
            mBubble.layout(x, y, x + w, y + h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mBuilder.mMaskEnabled) {
                Path mask = new Path();
                // Even-odd fill turns the target rectangle into a hole, leaving the target
                // undimmed.
                mask.setFillType(Path.FillType.EVEN_ODD);
                mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
                mask.addRect(mTarget, Path.Direction.CW);
                mPaint.setStyle(Paint.Style.FILL);
                // About 60 percent opaque black.
                mPaint.setColor(0x99000000);
                canvas.drawPath(mask, mPaint);
            }
            if (mBuilder.mHighlight) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(dp(getContext(), 3));
                mPaint.setColor(BUBBLE_COLOR);
                canvas.drawRoundRect(mTarget, mArrow, mArrow, mPaint);
            }
            if (mBuilder.mArrowVisible) {
                boolean above = mBuilder.mGravity == Gravity.TOP;
                float tipY = above ? mTarget.top : mTarget.bottom;
                // The arrow's base sits on the bubble edge that faces the target.
                float baseY = above ? mBubble.getTop() + mBubble.getHeight() : mBubble.getTop();
                float cx = mTarget.centerX();
                Path arrow = new Path();
                // The tip touches the target edge at its horizontal centre, so when the bubble is
                // clamped to the screen the arrow still points at the target.
                arrow.moveTo(cx, tipY);
                arrow.lineTo(cx - mArrow, baseY);
                arrow.lineTo(cx + mArrow, baseY);
                arrow.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(BUBBLE_COLOR);
                canvas.drawPath(arrow, mPaint);
            }
        }
    }
}
