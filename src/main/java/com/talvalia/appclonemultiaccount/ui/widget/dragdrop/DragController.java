/*
 * Handles the drag in three steps. startDrag records the item, puts a bitmap copy of the picked
 * view into the DragLayer at the view's spot, hides the view and posts MSG_DRAG_STARTED. While
 * mDragInfo is set the DragLayer sends every touch here: moves drag the image, release hit-tests
 * the shortcut and delete areas, and cancel counts as no target. endDrag removes the image, posts
 * MSG_DRAG_ENDED with the package name and action to HomeActivity's handler, and clears the state.
 */
package com.talvalia.appclonemultiaccount.ui.widget.dragdrop;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talvalia.appclonemultiaccount.HomeActivity;
import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.model.PackageItem;
import com.talvalia.appclonemultiaccount.utils.BitmapUtils;

/**
 * Runs one drag at a time: hides the picked cell, moves an image of it under the finger, and on
 * release tells HomeActivity's drag handler which drop target (shortcut, delete or none) it ended on.
 */
public class DragController {
    /**
     * Never read in the code shown.
     */
    public static final int DEFAULT_DRAG_ACTION = 0;

    private final Context mContext;
    private DragLayer mDragLayer;
    private ImageView mDragImage;
    /**
     * Non-null exactly while a drag runs; must be a PackageItem, which endDrag casts it to.
     */
    private Object mDragInfo;

    public DragController(Context context) {
        mContext = context;
    }

    /**
     * Must be called before startDrag, which adds the drag image to this layer.
     */
    public void attach(DragLayer dragLayer) {
        mDragLayer = dragLayer;
    }

    boolean isDragging() {
        return mDragInfo != null;
    }

    public void startDrag(View v, DragSource source, Object info, int action) {
        mDragInfo = info;
        mDragImage = new ImageView(mContext);
        mDragImage.setImageBitmap(BitmapUtils.fromView(v));
        int[] layerLoc = new int[2];
        int[] viewLoc = new int[2];
        mDragLayer.getLocationOnScreen(layerLoc);
        v.getLocationOnScreen(viewLoc);
        mDragLayer.addView(mDragImage, new FrameLayout.LayoutParams(v.getWidth(), v.getHeight()));
        // Screen positions become layer positions: a view at screen x 300 in a layer at x 0, y 75,
        // with view y 400, lands at x 300, y 325.
        mDragImage.setX(viewLoc[0] - layerLoc[0]);
        mDragImage.setY(viewLoc[1] - layerLoc[1]);
        // Invisible rather than gone, so the grid keeps the cell's space while it is dragged.
        v.setVisibility(View.INVISIBLE);
        getHandler().sendEmptyMessage(HomeActivity.MSG_DRAG_STARTED);
    }

    boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Centres the image under the finger; the event coordinates are relative to the
                // DragLayer that handed the event over.
                mDragImage.setX(ev.getX() - mDragImage.getWidth() / 2);
                mDragImage.setY(ev.getY() - mDragImage.getHeight() / 2);
                break;
            case MotionEvent.ACTION_UP:
                endDrag(findDropAction(ev.getX(), ev.getY()));
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(HomeActivity.ACTION_NONE);
                break;
            default:
                break;
        }
        return true;
    }

    private int findDropAction(float x, float y) {
        // The shortcut area is tested first, so it wins where the two areas overlap.
        if (isOver(mDragLayer.findViewById(R.id.layout_add_shortcut), x, y)) {
            return HomeActivity.ACTION_CREATE_SHORTCUT;
        }
        if (isOver(mDragLayer.findViewById(R.id.layout_delete), x, y)) {
            return HomeActivity.ACTION_REMOVE_PLUGIN;
        }
        return HomeActivity.ACTION_NONE;
    }

    /** Whether the layer point (x, y) lies on the shown target. */
    private boolean isOver(View target, float x, float y) {
        if (target == null || !target.isShown()) {
            return false;
        }
        int[] layerLoc = new int[2];
        int[] loc = new int[2];
        mDragLayer.getLocationOnScreen(layerLoc);
        target.getLocationOnScreen(loc);
        float left = loc[0] - layerLoc[0];
        float top = loc[1] - layerLoc[1];
        // Right and bottom edges are exclusive, so a point on a shared border belongs to one area
        // only.
        return x >= left && x < left + target.getWidth() && y >= top && y < top + target.getHeight();
    }

    private void endDrag(int action) {
        mDragLayer.removeView(mDragImage);
        Bundle data = new Bundle();
        data.putString(HomeActivity.KEY_PACKAGE_NAME, ((PackageItem) mDragInfo).mPkgName);
        // True whenever a target was hit.
        data.putBoolean(HomeActivity.KEY_DROP_RESULT, action != HomeActivity.ACTION_NONE);
        data.putInt(HomeActivity.KEY_DROP_ACTION, action);
        Message msg = getHandler().obtainMessage(HomeActivity.MSG_DRAG_ENDED);
        msg.setData(data);
        msg.sendToTarget();
        // Clearing these makes isDragging false, so the DragLayer stops taking touches.
        mDragImage = null;
        mDragInfo = null;
    }

    private Handler getHandler() {
        // The context must be a HomeActivity, or this cast throws.
        return ((HomeActivity) mContext).getDragHandler();
    }
}
