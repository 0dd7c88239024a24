package com.talvalia.appclonemultiaccount.ui.widget.dragdrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.talvalia.appclonemultiaccount.ui.widget.NonScrollableGridView;

/**
 * The screen's root: while a drag runs it takes the touch stream from the grid and hands it to the
 * DragController, and it holds the floating image of the dragged cell.
 */
public class DragLayer extends FrameLayout {
    private DragController mDragController;
    private NonScrollableGridView mGridView;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragController controller) {
        mDragController = controller;
    }

    /** The grid whose cells are dragged; its pending long press is cancelled when a drag takes over. */
    public void setGridView(NonScrollableGridView gridView) {
        mGridView = gridView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a drag, every event is taken from the children. The grid's pending long press is
        // cancelled so it cannot fire while the layer owns the touches.
        if (mDragController != null && mDragController.isDragging()) {
            if (mGridView != null) {
                mGridView.cancelLongPress();
            }
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragController != null && mDragController.isDragging()) {
            // The controller always returns true, which keeps the touch stream here until UP or
            // CANCEL.
            return mDragController.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }
}
