package com.dravelix.moshin.sharedmodel;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * ITracker over FirebaseAnalytics.
 */
public class TrackerImpl implements ITracker {

    public static final String VALUE_PARAM = "value";

    private final FirebaseAnalytics tracker;

    public TrackerImpl(FirebaseAnalytics tracker) {
        this.tracker = tracker;
    }

    @Override
    public void logEvent(String eventName, Bundle params) {
        tracker.logEvent(eventName, params);
    }

    @Override
    public FirebaseAnalytics getTracker() {
        return tracker;
    }

    @Override
    public void logOneEvent(String category, String action, String label, long value) {
        Bundle params = new Bundle();
        params.putString(Const.DRAVELIX_CATEGORY, category);
        params.putString(Const.DRAVELIX_ACTION, action);
        params.putString(Const.DRAVELIX_LABEL, label);
        params.putLong(VALUE_PARAM, value);
        logEvent(Const.DRAVELIX_CUSTOM_EVENT, params);
    }
}
