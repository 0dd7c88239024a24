package com.talvalia.appclonemultiaccount.ui;

import android.view.View;

/**
 * Looks up a child view of a list or grid cell.
 */
public class ViewFinder {
    public static View findView(View root, int id) {
        // Returns null when no view under root has the id.
        return root.findViewById(id);
    }
}
