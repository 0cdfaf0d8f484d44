/*
 * Sets up the application process: onCreate plants a Timber tree, builds the analytics tracker,
 * relaxes the StrictMode VM policy, forces the configured locale and turns on Crashlytics
 * collection. Other code then reaches shared services through this object: a lazily built tracker
 * and MoshinModel, a network check, long values in one private preferences file, and the installed
 * version name.
 */
package com.dravelix.moshin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dravelix.moshin.sharedmodel.AppContextImpl;
import com.dravelix.moshin.sharedmodel.Const;
import com.dravelix.moshin.sharedmodel.ITracker;
import com.dravelix.moshin.sharedmodel.MoshinModel;
import com.dravelix.moshin.sharedmodel.RxServices;
import com.dravelix.moshin.sharedmodel.TimberProductionTree;
import com.dravelix.moshin.sharedmodel.TimeImpl;
import com.dravelix.moshin.sharedmodel.TrackerImpl;

import java.util.Locale;

import timber.log.Timber;

@SuppressWarnings("unused")
public class DravelixApp extends MultiDexApplication {

    /**
     * Set in onCreate and, if still null, by getDefaultTracker, which reads and writes it under
     * this object's lock.
     */
    private ITracker mTracker;
    private Context mContext;
    /**
     * Set to this in onCreate; getInstance and hasNetwork read it, so they need onCreate to have
     * run first.
     */
    private DravelixApp app;

    /**
     * Usually returns the tracker onCreate already built; the locked null check builds one only if
     * this is called while the field is still null.
     */
    public ITracker getDefaultTracker() {
        synchronized (this) {
            if (mTracker == null) {
                mTracker = GetNewTracker();
            }
            return mTracker;
        }
    }

    private MoshinModel moshinModel;

    /**
     * Builds the model on the first call from the API service, an app context wrapper and a clock,
     * then returns that same instance.
     */
    public MoshinModel getMoshinModel() {
        if (moshinModel == null) {
            moshinModel = new MoshinModel(RxServices.getApiService(this), new AppContextImpl(this), new TimeImpl());
        }

        return moshinModel;
    }

    private ITracker GetNewTracker() {
        FirebaseAnalytics tracker = FirebaseAnalytics.getInstance(this);
        return new TrackerImpl(tracker);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The tree is planted first so that logging from the later setup steps goes through it.
        Timber.plant(new TimberProductionTree());

        mContext = getApplicationContext();
        mTracker = GetNewTracker();
        app = this;
        takePhotoCrashWorkaround();
        // The locale is forced at the end of setup so that resources read afterwards use the
        // configured language.
        setLocale();

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    private void takePhotoCrashWorkaround() {
        // an empty VM policy lets file:// URIs be handed to the camera app
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    public DravelixApp getInstance() {
        return app;
    }

    public boolean hasNetwork() {
        return app.checkIfHasNetwork();
    }

    public boolean checkIfHasNetwork() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // if no network is available networkInfo will be null, otherwise check if we are connected
        return networkInfo != null && networkInfo.isConnected();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * commit writes synchronously and returns false if the write fails.
     */
    public boolean WritePrefLong(String key, long value) {
        SharedPreferences.Editor pref =
                mContext.getSharedPreferences(Const.DRAVELIX_PREF_KEY, Context.MODE_PRIVATE).edit();
        pref.putLong(key, value);
        return pref.commit();
    }

    /**
     * A missing key reads as 0, so an unset key looks the same as a stored 0.
     */
    public long GetPrefLong(String key) {
        SharedPreferences pref = mContext.getSharedPreferences(Const.DRAVELIX_PREF_KEY, Context.MODE_PRIVATE);
        return pref.getLong(key, 0);
    }


    /**
     * Reads versionName from the package manager; any failure is logged and yields the text
     * "(Unknown)".
     */
    public String GetAppVersion() {

        String ver = "";
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            ver = pInfo.versionName;
        } catch (Exception e) {
            Timber.e(e.getMessage());
            ver = "(Unknown)";
        }

        return ver;
    }

    /**
     * The language comes from the build configuration and the country is fixed to RU, so LANGUAGE
     * "ru" gives the locale ru_RU.
     */
    public Locale getLocale() {

        Locale.getDefault();

        Log.d("GETLOCALE", BuildConfig.LANGUAGE);

        return new Locale(BuildConfig.LANGUAGE, "RU");

    }

    /**
     * From API 17 the locale is written into the shared resource configuration; from API 24 the
     * layout direction follows it too.
     */
    private void setLocale() {
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        Locale locale = getLocale();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(locale);
            res.updateConfiguration(conf, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            conf.setLayoutDirection(locale);
            createConfigurationContext(conf);
        }
    }
}
