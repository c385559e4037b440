/*
 * Static registry of open activities held through weak references, so an activity the collector
 * has freed is not kept alive by this list. Two shared fields, activityCount and changeTime, are
 * read and written by ProcessCheckService to decide when the app has been in the background long
 * enough.
 */
package com.tortavo.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

public class ActivityUtils {
    private static Stack<WeakReference<Activity>> activities = new Stack<>();
    public static int activityCount;
    public static long changeTime;

    public static void addActivity(Activity activity) {
        activities.add(new WeakReference(activity));
    }

    public static void finishAll() {
        if (activities != null) {
            for (WeakReference<Activity> activityWeakReference : activities) {
                Activity activity = activityWeakReference.get();
                if (activity != null)
                    activity.finish();
            }
            // Clearing after the loop drops every reference, including entries whose activity was
            // already collected.
            activities.clear();
        }
    }

    /**
     * Finishes and removes every entry whose activity has the same class as the argument, and
     * drops collected entries on the way; activity must be non-null because its class is read.
     */
    public static void removeActivity(Activity activity) {
        if (activities != null) {
            Iterator<WeakReference<Activity>> iterator = activities.iterator();
            while (iterator.hasNext()) {
                Activity next = iterator.next().get();
                if (next == null) {
                    iterator.remove();
                } else if (next.getClass().equals(activity.getClass())) {
                    iterator.remove();
                    next.finish();
                }
            }
        }
    }

}
