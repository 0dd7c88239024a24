/*
 * Keeps a process-wide list of open activities so that code can finish them by class or all at
 * once. Callers push activities in, and removeAndFinish both drops an entry and finishes it unless
 * it is already destroyed. The list is static, so every instance returned by getInstance shares
 * it.
 */
package com.talvalia.privatealbum.gallery;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public class ActivityStack {
    private static ActivityStack instance;
    /**
     * Shared by all instances, with the oldest pushed entry at the bottom.
     */
    private static Stack<Activity> activities = new Stack<Activity>();

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void push(Activity activity) {
        activities.add(activity);
    }

    /**
     * Stack.remove drops only the first equal entry, so an activity pushed twice keeps one entry.
     */
    public void removeAndFinish(Activity activity) {
        if(activity == null){
            return;
        }
        activities.remove(activity);
        if(activity.isDestroyed()){
            return;
        }
        activity.finish();
    }

    public void finishByClass(Class<?> cls) {
        Activity activity;
        // iterate over a copy, removeAndFinish modifies the stack
        Iterator<Activity> iterator = new ArrayList<Activity>(activities).iterator();
        while (iterator.hasNext()) {
            activity = iterator.next();
            if (activity.getClass().equals(cls)) {
                removeAndFinish(activity);
            }
        }
    }

    public void finishAll() {
        // Pops from the top, so the most recently pushed activity is finished first.
        while (activities.size() > 0) {
            removeAndFinish(activities.pop());
        }
    }

    public Activity findByClass(Class<?> cls) {
        Activity activity = null;
        // Iterates from the bottom, so among several matches the earliest pushed wins; the class
        // must be equal, and subclasses do not match.
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            activity = iterator.next();
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }
}
