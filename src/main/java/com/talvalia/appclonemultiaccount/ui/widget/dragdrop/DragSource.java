package com.talvalia.appclonemultiaccount.ui.widget.dragdrop;

/**
 * A view that can be picked up and dragged by the DragController.
 */
public interface DragSource {
}
