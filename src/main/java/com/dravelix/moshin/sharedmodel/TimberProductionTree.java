package com.dravelix.moshin.sharedmodel;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

/**
 * Timber tree for release builds: warnings and errors go to the crash reports, the rest is dropped.
 */
public class TimberProductionTree extends Timber.Tree {

    @Override
    protected boolean isLoggable(String tag, int priority) {
        return priority >= Log.WARN;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        FirebaseCrashlytics.getInstance().log(message);
        if (t != null) {
            FirebaseCrashlytics.getInstance().recordException(t);
        }
    }
}
