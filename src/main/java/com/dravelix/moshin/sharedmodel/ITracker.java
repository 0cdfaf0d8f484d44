/*
 * Logs analytics events by name with a Bundle, or by category, action, label and value, and
 * exposes FirebaseAnalytics.
 */
package com.dravelix.moshin.sharedmodel;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public interface ITracker {

    void logEvent(String eventName, Bundle params);

    FirebaseAnalytics getTracker();

    void logOneEvent(String category, String action, String label, long value);
}
