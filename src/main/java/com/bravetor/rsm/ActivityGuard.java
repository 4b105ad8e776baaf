package com.bravetor.rsm;

import android.app.Activity;

/**
 * Whether an activity can still show a dialog.
 */
public class ActivityGuard {
    public static boolean isValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
