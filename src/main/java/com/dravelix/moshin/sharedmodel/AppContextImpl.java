/*
 * Supplies app-wide services on top of a DravelixApp instance. Tracker, context, long preferences,
 * app version and strings pass straight through, while settings, local files, ad requests, timing
 * events and the current user are built here. Settings go to one SharedPreferences file, and text
 * files live in internal storage with bundled assets as fallback. The user is derived from the
 * Firebase installation id, which is fetched asynchronously from the constructor, so
 * getCurrentUser can run before it arrives.
 */
package com.dravelix.moshin.sharedmodel;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.dravelix.moshin.DravelixApp;
import com.dravelix.moshin.POJO.Usr;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * IAppContext backed by the DravelixApp instance; most calls delegate straight to it.
 */
public class AppContextImpl implements IAppContext {

    private DravelixApp appInsance;
    /**
     * Null until the Firebase callback succeeds, and left null if it fails.
     */
    private String appId;

    /**
     * An internal file named fileName wins over the asset, which gets ".json" appended: "brands"
     * reads file "brands" or else asset "brands.json". If both are missing, the asset's
     * IOException reaches the caller. Once writeToFile has saved that name, the asset is no longer
     * read.
     */
    public String getContentFromLocalFile(String fileName) throws IOException {
        InputStreamReader is;
        StringBuilder buf = new StringBuilder();

        //try to read file from the internal file system,
        // otherwise fall back to the bundled asset
        try{
            is=new InputStreamReader(appInsance.openFileInput(fileName));
        }catch (IOException fileExp){
            is=new InputStreamReader(appInsance.getAssets().open(fileName + ".json"));
        }

        BufferedReader in=new BufferedReader(is);
        String str;
        // readLine strips line breaks, so two lines "a" and "b" come back as "ab".
        while ((str=in.readLine()) != null) {
            buf.append(str);
        }

        is.close();
        return buf.toString();
    }

    /**
     * Replaces any earlier content under fileName; any exception is only printed, so the caller
     * gets no sign of failure.
     */
    public void writeToFile(String fileName, String content){
        try {
            FileOutputStream fos = appInsance.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(content.getBytes());
            fos.close();
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * The constructor returns before the installation id arrives.
     */
    public AppContextImpl(DravelixApp appInstance) {
        this.appInsance = appInstance;

        //Reads appId from Firebase and save it to the appId prop
        saveFirebaseId();
    }

    @Override
    public ITracker getDefaultTracker() {

        return appInsance.getDefaultTracker();
    }

    @Override
    public Context getContext() {
        return appInsance.getContext();
    }

    @Override
    public long GetPrefLong(String key) {
        return appInsance.GetPrefLong(key);
    }

    @Override
    public boolean WritePrefLong(String key, long val) {
        return appInsance.WritePrefLong(key, val);
    }

    @Override
    public String GetAppVersion() {
        return appInsance.GetAppVersion();
    }

    @Override
    public void logEvent(String category, String action, String label) {
        // The event value is fixed at 1.
        appInsance.getDefaultTracker().logOneEvent(category, action, label, 1);
    }

    @Override
    public String getString(int resourceId) {
        return appInsance.getString(resourceId);
    }

    @Override
    public AdRequest GetAdRequest() {

        // Builds a fresh request with no extra options on every call.
        AdRequest request = new AdRequest.Builder()
                .build();

        return request;
    }

    @Override
    public FirebaseTimingEvent provideGAStatEvent(String category, String action, String label) {

        // The timer starts here, so create the event right before the timed work.
        return new FirebaseTimingEvent(this.getDefaultTracker(),
                category, action, label);
    }

    @Override
    public Usr getCurrentUser() {

        Usr currUsr = null;

        try{

            // Splits the id at length/2: "abcde" gives "ab" and "cde", and a null id gives null
            // for both parts.
            currUsr = new Usr(null, appId == null ? null : appId.substring(0, appId.length()/2),
                    appId == null ? null : appId.substring(appId.length()/2));
        }
        catch (Exception exp){

            currUsr = new Usr(null, null, null);
        }

        return currUsr;
    }

    private void saveFirebaseId(){

        FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {

                // On failure appId keeps its old value.
                if (task.isSuccessful()){
                    appId = task.getResult();
                }
            }
        });
    }

    @Override
    public void saveStringSettings(String key, String value) {

        // All settings here share the DRAVELIX_SETTINGS_PREF file.
        SharedPreferences sharedPreferences = getContext().
                getSharedPreferences(Const.DRAVELIX_SETTINGS_PREF, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    @Override
    public String getStringSetting(String key) {

        SharedPreferences sharedPreferences = getContext().
                getSharedPreferences(Const.DRAVELIX_SETTINGS_PREF, Context.MODE_PRIVATE);

        // An absent key reads as the empty string.
        return sharedPreferences.getString(key, "");
    }

    @Override
    public void saveIntSettings(String key, int value) {

        SharedPreferences sharedPreferences = getContext().
                getSharedPreferences(Const.DRAVELIX_SETTINGS_PREF, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
        editor.commit();
    }

    @Override
    public int getIntSetting(String key) {

        SharedPreferences sharedPreferences = getContext().
                getSharedPreferences(Const.DRAVELIX_SETTINGS_PREF, Context.MODE_PRIVATE);

        // An absent key reads as 0, the same as a stored 0.
        return sharedPreferences.getInt(key, 0);
    }
}
