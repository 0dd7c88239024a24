/*
 * Builds one tab per page of a ViewPager and draws an underline beneath the selected tab.
 * setViewPager must run after the pager has its adapter: it takes over the pager's page listener,
 * builds the tab views into the inner LinearLayout and records the current and badged indexes.
 * Page selection updates mCurrent and repaints, so onDraw moves the underline to the tab at that
 * index. A listener passed to setOnPageChangeListener still gets every pager event, because the
 * strip forwards each one after its own handling.
 */
package com.talvalia.appclonemultiaccount.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalia.appclonemultiaccount.R;

/**
 * A row of tabs, one per page of a ViewPager, with a line under the current one. Tapping a tab
 * shows its page. Adapters that implement IconTabAdapter give each tab an icon and may mark one tab
 * with a badge.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * Optional adapter extension; the strip checks for it with instanceof, so plain adapters get
     * text-only tabs and no badge.
     */
    public interface IconTabAdapter {
        int getPageIconResId(int position);

        /**
         * Read once, in setViewPager; -1 or any index past the last tab draws no badge, since
         * getChildAt then returns null.
         */
        int onShowTabBadgeIndex();
    }

    private final LinearLayout mTabs;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;
    /**
     * Outside listener; the strip occupies the pager's only listener slot, so others must register
     * here to get page events.
     */
    private ViewPager.OnPageChangeListener mDelegate;
    private int mCurrent;
    private int mBadgeIndex = -1;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the inner row fill the full width, so the weighted tabs share it instead of
        // shrinking to their content.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this the underline and badge are never
        // painted.
        setWillNotDraw(false);
        mTabs = new LinearLayout(context);
        addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Replaces any listener already on the pager.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrent = position;
                invalidate();
                if (mDelegate != null) {
                    mDelegate.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mDelegate != null) {
                    mDelegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegate != null) {
                    mDelegate.onPageScrollStateChanged(state);
                }
            }
        });
        // Clears tabs from an earlier call, so calling this again rebuilds the row rather than
        // appending to it.
        mTabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        if (adapter instanceof IconTabAdapter) {
            mBadgeIndex = ((IconTabAdapter) adapter).onShowTabBadgeIndex();
        }
        // The adapter must be set by now; getCount fixes how many tabs are built.
        for (int i = 0; i < adapter.getCount(); i++) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setGravity(Gravity.CENTER);
            if (adapter instanceof IconTabAdapter) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(((IconTabAdapter) adapter).getPageIconResId(i));
                // Gap of 6dp between icon and title; at density 2 that is 12px.
                icon.setPadding(0, 0, (int) (6 * getResources().getDisplayMetrics().density), 0);
                tab.addView(icon);
            }
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(i));
            title.setTextColor(getResources().getColor(R.color.home_text_dark));
            tab.addView(title);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the row.
            mTabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Syncs the underline with a pager that already shows a later page.
        mCurrent = pager.getCurrentItem();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegate = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabs.getChildAt(mCurrent);
        if (tab == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        mPaint.setColor(getResources().getColor(R.color.home_accent));
        // Underline 3dp high along the bottom edge, spanning the tab's left to right.
        canvas.drawRect(tab.getLeft(), getHeight() - 3 * density, tab.getRight(), getHeight(), mPaint);
        View badged = mTabs.getChildAt(mBadgeIndex);
        // The badge is not drawn on the tab that is currently selected.
        if (badged != null && mBadgeIndex != mCurrent) {
            mPaint.setColor(getResources().getColor(R.color.home_badge));
            // Dot of radius 4dp centred 12dp in from the tab's right edge and 10dp down; at
            // density 2 that is radius 8px, 24px in and 20px down.
            canvas.drawCircle(badged.getRight() - 12 * density, 10 * density, 4 * density, mPaint);
        }
    }
}
