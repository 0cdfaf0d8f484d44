/*
 * Gives callers tracking, preferences, settings, strings, ad requests, the current user and local
 * file access without depending on the application class.
 */
package com.dravelix.moshin.sharedmodel;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.dravelix.moshin.POJO.Usr;

import java.io.IOException;

/**
 * App-wide services behind an interface; AppContextImpl backs it with DravelixApp.
 */
public interface IAppContext {

    ITracker getDefaultTracker();
    Context getContext();
    long GetPrefLong(String key);
    boolean WritePrefLong(String key, long value);
    String GetAppVersion();
    void logEvent(String category, String action, String label);
    String getString(int resourceId);
    AdRequest GetAdRequest();
    FirebaseTimingEvent provideGAStatEvent(String category, String action, String label);
    /**
     * In AppContextImpl this can be built before the installation id is known, leaving its id
     * parts null.
     */
    Usr getCurrentUser();
    void saveStringSettings(String key, String value);
    String getStringSetting(String key);
    void saveIntSettings(String key, int value);
    int getIntSetting(String key);
    void writeToFile(String fileName, String content);
    /**
     * In AppContextImpl this throws when neither the internal file nor the ".json" asset can be
     * opened.
     */
    String getContentFromLocalFile(String fileName) throws IOException;
}
