package com.talvalia.privatealbum.widget.floatingactionbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

import com.talvalia.appclonemultiaccount.R;

/**
 * Round action button: its own round background with the icon given as src. Its content
 * description is its word, shown left of the icon on a background that grows to hold it.
 */
public class FloatingActionButton extends ImageButton {
    private final Paint mWordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mWordMargin;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.fab_background);
        mWordPaint.setColor(Color.WHITE);
        // The word is 13sp and sits 16dp from the left edge.
        mWordPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                getResources().getDisplayMetrics()));
        mWordMargin = 16 * getResources().getDisplayMetrics().density;
    }

    private String word() {
        CharSequence word = getContentDescription();
        return word == null ? "" : word.toString();
    }

    /** Width the word adds left of the round part: its text and a margin before it. */
    private int wordWidth() {
        String word = word();
        // Rounding up keeps the last pixel of the text from being cut off.
        return word.length() == 0 ? 0 : (int) Math.ceil(mWordPaint.measureText(word) + mWordMargin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The word width is added to the natural width, then bounded by the parent's spec.
        setMeasuredDimension(resolveSize(getMeasuredWidth() + wordWidth(), widthMeasureSpec), getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The icon centres in the round part on the right, as wide as the button is high.
        canvas.save();
        // The base draw centres the icon in the full width; shifting by half the extra width
        // centres it in the right square, e.g. width 150 and height 56 move the icon 47 right, to
        // centre x = 122.
        canvas.translate((getWidth() - getHeight()) / 2f, 0);
        super.onDraw(canvas);
        canvas.restore();
        if (wordWidth() > 0) {
            Paint.FontMetrics metrics = mWordPaint.getFontMetrics();
            // Ascent is negative, so with a height of 56, an ascent of -12 and a descent of 3 the
            // baseline is 32.5, which centres the text vertically.
            canvas.drawText(word(), mWordMargin, (getHeight() - metrics.ascent - metrics.descent) / 2f, mWordPaint);
        }
    }
}
