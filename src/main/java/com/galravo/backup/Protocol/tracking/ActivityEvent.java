/*
 * Immutable event pairing an activity with one of six lifecycle states. FacebookTracker acts on
 * Resumed and Paused; GoogleAnalyticsTracker skips it.
 */
package com.galravo.backup.Protocol.tracking;

import android.app.Activity;

public class ActivityEvent implements Event2 {
    public enum ActivityState { Created, Started, Resumed, Paused, Stopped, Destroyed }
    private final Activity activity;
    private final ActivityState state;

    public ActivityEvent(Activity activity, ActivityState state) {
        this.activity = activity;
        this.state = state;
    }

    public Activity getActivity() { return activity; }

    public ActivityState getState() { return state; }
}
