/*
 * One GestureDetector gets every touch; its callbacks share the zoom flag and a working matrix, so
 * a double tap switches between the fitted layout and a doubled copy of it, and scrolls pan only
 * while zoomed.
 */
package com.talvalia.privatealbum.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image that a double tap zooms to twice its size around the tap and back; while zoomed a drag
 * pans the picture and the moving listener is told, so a pager around it keeps still.
 */
public class MatrixImageView extends ImageView {
    private final Matrix mMatrix = new Matrix();
    private boolean mZoomed;
    private OnMovingListener mMovingListener;
    private OnSingleTapListener mSingleTapListener;
    private final GestureDetector mDetector;

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouchEvent return true, so the view keeps
                // getting the rest of the gesture and taps and scrolls can be detected.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mSingleTapListener != null) {
                    mSingleTapListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mZoomed) {
                    setScaleType(ScaleType.FIT_CENTER);
                } else {
                    mMatrix.set(getImageMatrix());
                    // Scales about the tap point, which stays put: a tap at (100, 50) leaves that
                    // pixel there while a point at (150, 50) moves to (200, 50).
                    mMatrix.postScale(2f, 2f, e.getX(), e.getY());
                    setScaleType(ScaleType.MATRIX);
                    setImageMatrix(mMatrix);
                }
                mZoomed = !mZoomed;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (mZoomed) {
                    // Scroll distances are the previous position minus the new one, so they are
                    // negated to move the picture with the finger.
                    mMatrix.postTranslate(-dx, -dy);
                    setImageMatrix(mMatrix);
                }
                return mZoomed;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMovingListener != null) {
            // startDrag fires only for a down while zoomed, but stopDrag fires on every up or
            // cancel, so the listener can hear stopDrag alone.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mZoomed) {
                mMovingListener.startDrag();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                mMovingListener.stopDrag();
            }
        }
        return mDetector.onTouchEvent(event);
    }

    public void setOnMovingListener(OnMovingListener listener) {
        mMovingListener = listener;
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        mSingleTapListener = listener;
    }

    public interface OnMovingListener {
        void startDrag();

        void stopDrag();
    }

    public interface OnSingleTapListener {
        void onSingleTap();
    }
}
