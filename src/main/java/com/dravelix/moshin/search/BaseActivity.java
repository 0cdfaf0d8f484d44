/*
 * Shared base for the app's activities. onCreate builds the settings context, initializes mobile
 * ads and applies the app's locale before subclasses set up their screens. Subclasses then use
 * helpers for settings, toasts, progress dialogs, permission checks, ad banners and three modal
 * dialogs: fatal error, read-only mode and required update. The update paths go to the store
 * listing through showPlayMarket. The read-only choice hands control back to the subclass through
 * refreshMenuStatus.
 */
package com.dravelix.moshin.search;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dravelix.moshin.BuildConfig;
import com.dravelix.moshin.DravelixApp;
import com.dravelix.moshin.R;
import com.dravelix.moshin.sharedmodel.AppContextImpl;
import com.dravelix.moshin.sharedmodel.Const;
import com.dravelix.moshin.sharedmodel.IAppContext;

import java.util.Locale;

import timber.log.Timber;

public abstract class BaseActivity extends AppCompatActivity {
  /**
   * Built by initLoadingProgressBar; loadingProgress is the counter subclasses step toward its
   * maximum, and each init resets it to zero.
   */
  protected ProgressDialog progressBar;
  protected int loadingProgress;
  /**
   * Assigned in onCreate, so the setting helpers below work only after super.onCreate has run.
   */
  protected IAppContext appContext;

  protected DravelixApp getApp() {
    return (DravelixApp) this.getApplication();
  }

  protected int getSettingInt(String settingName) {
    return appContext.getIntSetting(settingName);
  }

  protected void saveSettingsInt(String key, int value) {
    appContext.saveIntSettings(key, value);
  }
  protected String getSettingString(String settingName) {
    return appContext.getStringSetting(settingName);
  }

  protected void saveSettingsString(String key, String value) {
    appContext.saveStringSettings(key,value);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Order matters: appContext must exist before subclasses read settings, and setLocale runs
    // before subclasses load resources so they resolve in the chosen language.
    appContext = new AppContextImpl(getApp());
    MobileAds.initialize(this);
    setLocale();
  }

  protected void initLoadingProgressBar(String msg, int maxValue) {
    progressBar = new ProgressDialog(BaseActivity.this);
    progressBar.setMessage(msg);

    //uncern. prozess
    progressBar.setCancelable(false);
    // A max of zero gives an indeterminate spinner. Any other value gives a horizontal bar from 0
    // to maxValue; with maxValue 5, five increments fill it. The dialog is only configured here,
    // not shown.
    if (maxValue == 0)
      progressBar.setIndeterminate(true);
    else {
      //detern. prozess
      progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      progressBar.setMax(maxValue);
    }
    loadingProgress = 0;

  }

  protected boolean hasPermission(String permission) {
    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
  }

  protected void restartApp() {
    Intent mStartActivity = getBaseContext().getPackageManager()
        .getLaunchIntentForPackage(getBaseContext().getPackageName());

    // Starts the package's launch activity with CLEAR_TOP. If that activity is already in the
    // task, the activities above it are removed.
    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(mStartActivity);
  }

  protected void makeToast(String msg) {
    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
  }

  /**
   * Back and outside taps cannot dismiss the dialog, so the user must pick restart or close. Both
   * choices finish this activity, and restart then launches the app's entry activity.
   */
  protected void showFatalErrorDialog(String errMsg) {
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case DialogInterface.BUTTON_POSITIVE:
            finish();
            restartApp();
            break;

          case DialogInterface.BUTTON_NEGATIVE:
            finish();
            break;
        }
      }
    };

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(errMsg).setCancelable(false).setPositiveButton(R.string.restart_txt, dialogClickListener)
        .setNegativeButton(R.string.close_txt, dialogClickListener).show();
  }

  protected abstract void refreshMenuStatus();

  protected void showPlayMarket() {
    try {
      Intent mIntent = new Intent(Intent.ACTION_VIEW);
      // Opens the store listing for this app's own application id through the market: scheme. If
      // no installed app handles it, startActivity throws and the catch shows a toast instead.
      Uri mUri = Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID);
      mIntent.setData(mUri);
      startActivity(mIntent);
    } catch (Exception e) {
      makeToast(getString(R.string.open_playmarket_failed_txt));
      Timber.e("Невозможно перейти в Play market!", e);
    }
  }

  protected void showReadOnlyDialog(String msg) {
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case DialogInterface.BUTTON_POSITIVE:
            finish();
            showPlayMarket();
            break;
          case DialogInterface.BUTTON_NEGATIVE:
            // Choosing read-only mode keeps the activity open and lets the subclass refresh its
            // menu for that mode.
            refreshMenuStatus();
            break;
        }
      }
    };
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(msg)
        .setCancelable(false)
        .setNegativeButton(R.string.readonly_mode_button_txt,
            dialogClickListener).setPositiveButton(R.string.update_app_txt, dialogClickListener).show();
  }

  /**
   * Unlike the read-only dialog, both choices finish the activity; the positive one also opens the
   * store listing.
   */
  protected void showMustUpdateDialog(String msg) {
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case DialogInterface.BUTTON_POSITIVE:
            finish();
            showPlayMarket();
            break;
          case DialogInterface.BUTTON_NEGATIVE:
            finish();
            break;
        }
      }
    };
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(msg).setCancelable(false).setNegativeButton(R.string.close_button_txt, dialogClickListener)
        .setPositiveButton(R.string.update_app_txt, dialogClickListener).show();
  }

  @SuppressWarnings("SameParameterValue")
  protected float convertDp2Px(int dp) {
    // Scales by screen density; for example, 16 dp at density 2.0 gives 32.0 px.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
  }

  protected AdView getAdView() {
    AdView mAdView = new AdView(this);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // These margins are raw pixels, so the 20 px top gap looks smaller on denser screens.
    lp.setMargins(0, 20, 0, 0);
    mAdView.setLayoutParams(lp);
    // Takes the ad unit id from Firebase Remote Config under the shared key. The returned view is
    // configured, but no ad is requested here.
    mAdView.setAdUnitId(FirebaseRemoteConfig.getInstance().getString(Const.ADMOB_UNIT_ID_KEY));
    mAdView.setAdSize(AdSize.SMART_BANNER);
    return mAdView;
  }

  private void setLocale() {
    Resources res = getResources();

    Configuration conf = res.getConfiguration();
    Locale locale = getApp().getLocale();
    // The locale is applied only on API 17 and newer; the layout direction is set from it only on
    // API 24 and newer.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      conf.setLocale(locale);
      res.updateConfiguration(conf, null);
    }
    // Update the layout direction for the locale.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      conf.setLayoutDirection(locale);
      createConfigurationContext(conf);
    }

  }

  /**
   * Returns the named string from the application's manifest meta-data. It returns an empty string
   * when the package info is not found or the meta-data bundle is null.
   */
  private String getAppMeta(String meta) {
    ApplicationInfo applicationInfo;
    try {
      applicationInfo = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = applicationInfo.metaData;
      Log.d("METADATA", bundle.getString(meta));
      return bundle.getString(meta);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("getAppMeta", "Failed to load meta-data, NameNotFound: " + e.getMessage());
    } catch (NullPointerException e) {
      Log.e("getAppMeta", "Failed to load meta-data, NullPointer: " + e.getMessage());
    }
    return "";
  }
}
