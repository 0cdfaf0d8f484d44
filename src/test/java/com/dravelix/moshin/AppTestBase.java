package com.dravelix.moshin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dravelix.moshin.POJO.Usr;
import com.dravelix.moshin.search.SearchActivity;
import com.dravelix.moshin.sharedmodel.Const;
import com.dravelix.moshin.sharedmodel.RxServices;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistub.MoshinApiStub;

/**
 * Runs the real DravelixApp and its activities under Robolectric against the API stand-in on
 * 127.0.0.1, which the app's setting points at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

    protected MoshinApiStub api;

    @Before
    public void startApi() throws Exception {
        api = new MoshinApiStub().start(0);
        System.setProperty(RxServices.API_HOST_PROPERTY, api.url());
    }

    @After
    public void stopApi() {
        // lets ButterKnife take clicks again in the next test
        shadowOf(Looper.getMainLooper()).idle();
        api.stop();
    }

    protected static DravelixApp app() {
        return (DravelixApp) RuntimeEnvironment.getApplication();
    }

    /** The main looper is paused: work posted to it runs as it idles, until the condition holds. */
    protected static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the search screen as the launcher does, the policy already accepted when asked. */
    protected static ActivityController<SearchActivity> startSearch(boolean eulaAccepted) {
        if (eulaAccepted) {
            app().getSharedPreferences(Const.DRAVELIX_SETTINGS_PREF, 0).edit().putInt(Const.EULA_ACCEPTED, 1).commit();
        }
        return Robolectric.buildActivity(SearchActivity.class).setup();
    }

    /** Starts the search screen and waits until the dictionaries fill its spinners. */
    protected static SearchActivity startSearchLoaded() {
        SearchActivity activity = startSearch(true).get();
        idleUntil(() -> activity.findViewById(R.id.resultButton).isEnabled() && textOf(activity, R.id.resultButton).matches(".*\\d+"));
        return activity;
    }

    /** A tap on the view; the main looper then runs what it posted. */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The identity the stand-in knows the app's user by. */
    protected static String userIdentity() {
        // the installation id arrives through the main looper
        app().getMoshinModel();
        shadowOf(Looper.getMainLooper()).idle();
        Usr user = app().getMoshinModel().GetCurrUsr();
        return MoshinApiStub.identity(user.Msisdn, user.Imei, user.Imsi);
    }

    protected static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    protected static String alertMessage() {
        AlertDialog dialog = latestAlert();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected static void clickAlert(int which) {
        latestAlert().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The texts that a person sees in a view tree, in order. */
    protected static void visibleTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the window's views into a PNG under target/screenshots. */
    protected static File screenshot(View decor, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        return file;
    }
}
