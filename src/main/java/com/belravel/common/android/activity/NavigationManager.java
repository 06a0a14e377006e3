package com.belravel.common.android.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's own record of its open screens, oldest first.
 */
public class NavigationManager {

    private static final List<WeakReference<Activity>> stack = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        stack.add(new WeakReference<>(activity));
    }

    /** Drops the activity (and any collected entries) from the record. */
    public static synchronized void removeActivity(Activity activity) {
        for (Iterator<WeakReference<Activity>> it = stack.iterator(); it.hasNext(); ) {
            Activity entry = it.next().get();
            if (entry == null || entry == activity) it.remove();
        }
    }

}
