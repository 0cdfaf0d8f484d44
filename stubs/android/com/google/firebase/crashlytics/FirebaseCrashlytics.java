// Stand-in for Firebase Crashlytics (not served by the registry): reports go to the Android log
// instead of a crash-report service.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private boolean enabled;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void log(String message) {
        if (enabled) Log.println(Log.WARN, "Crashlytics", message);
    }

    public void recordException(Throwable throwable) {
        if (enabled) Log.println(Log.ERROR, "Crashlytics", Log.getStackTraceString(throwable));
    }
}
