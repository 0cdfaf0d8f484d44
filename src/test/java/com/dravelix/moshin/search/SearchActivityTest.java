/*
 * Exercises the search screen from its first launch to the hand-off of a query to the results
 * list. Before each start the tests stage stub data such as update policy entries and admins, or
 * stored preferences. They then read the result button's "Найдено: N" text as the sign that the
 * asynchronous count has finished. Passing true to startSearch goes straight to loading without
 * answering the policy dialog, while passing false on a fresh install shows that dialog first.
 * Filter choices survive from one activity instance to the next through the stop path.
 */
package com.dravelix.moshin.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.dravelix.moshin.AppTestBase;
import com.dravelix.moshin.POJO.Query;
import com.dravelix.moshin.R;
import com.dravelix.moshin.create.CreateNew;
import com.dravelix.moshin.sharedmodel.Const;
import com.dravelix.moshin.sharedmodel.RxServices;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SearchActivityTest extends AppTestBase {

    @Test
    public void decliningThePolicyClosesTheApp() {
        // On a fresh start with false, the policy dialog is the first alert, and its negative
        // button finishes the activity.
        SearchActivity activity = startSearch(false).get();
        assertNotNull(latestAlert());
        clickAlert(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreeingLoadsTheDictionariesAndCountsTheAds() {
        SearchActivity activity = startSearch(false).get();
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        // The progress dialog appears only after the positive click is handled, so the test polls
        // for it instead of checking at once.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // With no filter the stub's ads count to 28, and by then the progress dialog must already
        // be dismissed.
        idleUntil(() -> textOf(activity, R.id.resultButton).equals("Найдено: 28"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // "Все" and the brands that have visible ads
        assertEquals(4, ((Spinner) activity.findViewById(R.id.brandSpinner)).getAdapter().getCount());
        assertEquals(36, ((Spinner) activity.findViewById(R.id.yearBegSpinner)).getAdapter().getCount());
        // Accepting stores EULA_ACCEPTED as 1 in the settings preferences.
        assertEquals(1, app().getSharedPreferences(Const.DRAVELIX_SETTINGS_PREF, 0).getInt(Const.EULA_ACCEPTED, 0));
    }

    @Test
    public void filtersCountFoldClearAndComeBackAfterARestart() {
        ActivityController<SearchActivity> controller = startSearch(true);
        SearchActivity activity = controller.get();
        idleUntil(() -> textOf(activity, R.id.resultButton).equals("Найдено: 28"));
        Spinner brands = activity.findViewById(R.id.brandSpinner);
        Spinner models = activity.findViewById(R.id.modelSpinner);
        // The model spinner stays hidden until a brand is chosen.
        assertEquals(View.GONE, models.getVisibility());

        // Index 1 is Toyota, as asserted below, and selecting it narrows the count from 28 to 25.
        brands.setSelection(1);
        idleUntil(() -> textOf(activity, R.id.resultButton).equals("Найдено: 25"));
        assertEquals("Toyota", brands.getSelectedItem().toString());
        assertEquals(View.VISIBLE, models.getVisibility());
        // the activity's "Все", the brand's own "Все" row and its five models
        assertEquals(7, models.getAdapter().getCount());
        // Model index 2 narrows the count to 7, and index 0 goes back to the brand's total of 25.
        models.setSelection(2);
        idleUntil(() -> textOf(activity, R.id.resultButton).equals("Найдено: 7"));
        models.setSelection(0);
        idleUntil(() -> textOf(activity, R.id.resultButton).equals("Найдено: 25"));

        // "more" unfolds the unused filters and folds them again
        View volume = activity.findViewById(R.id.volumeSpinner);
        assertEquals(View.GONE, volume.getVisibility());
        click(activity, R.id.moreButton);
        assertEquals(View.VISIBLE, volume.getVisibility());
        click(activity, R.id.moreButton);
        assertEquals(View.GONE, volume.getVisibility());

        // the choices are saved on stop and come back on the next start, without the policy
        controller.pause().stop().destroy();
        // The second instance starts with false yet shows no dialog, and it restores the Toyota
        // filter and its count of 25 from what the first instance saved.
        SearchActivity again = startSearch(false).get();
        assertNull(latestAlert());
        idleUntil(() -> textOf(again, R.id.resultButton).equals("Найдено: 25"));
        assertEquals("Toyota", ((Spinner) again.findViewById(R.id.brandSpinner)).getSelectedItem().toString());

        // Clearing resets the brand to position 0 and the count to the unfiltered 28.
        click(again, R.id.clearButton);
        idleUntil(() -> textOf(again, R.id.resultButton).equals("Найдено: 28"));
        assertEquals(0, ((Spinner) again.findViewById(R.id.brandSpinner)).getSelectedItemPosition());
    }

    @Test
    public void theResultButtonOpensTheResultsOfTheQuery() {
        SearchActivity activity = startSearchLoaded();
        ((Spinner) activity.findViewById(R.id.brandSpinner)).setSelection(2);
        idleUntil(() -> textOf(activity, R.id.resultButton).equals("Найдено: 2"));
        click(activity, R.id.resultButton);
        Intent intent = nextStartedActivity();
        assertEquals(SearchResult.class.getName(), intent.getComponent().getClassName());
        Query query = (Query) intent.getSerializableExtra(Const.QUERY_EXTRANAME);
        assertEquals("Lada", query.BrandName);
        // A query started from the search screen carries SHOW_ALL as its mode.
        assertEquals(Const.SHOW_ALL, query.searchMode);
    }

    @Test
    public void aReadOnlyVersionWarnsAndHidesAddingAds() {
        // The policy threshold of "9.0" must be above the app's own version for this warning to
        // fire; the must-update test below relies on the same threshold.
        api.data.updatePolicy.put("readOnlyBelow", "9.0");
        SearchActivity activity = startSearch(true).get();
        // The alert shows the message text taken from the stub's policy map, so the two are
        // compared directly.
        idleUntil(() -> api.data.updatePolicy.get("readOnlyMessage").equals(alertMessage()));
        clickAlert(DialogInterface.BUTTON_NEGATIVE);
        // A read-only version hides the add-ad menu item but still loads the search count.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.actionmenu_add_new).isVisible());
        idleUntil(() -> textOf(activity, R.id.resultButton).equals("Найдено: 28"));
    }

    @Test
    public void aVersionThatMustBeUpdatedCanOnlyClose() {
        api.data.updatePolicy.put("mustUpdateBelow", "9.0");
        SearchActivity activity = startSearch(true).get();
        idleUntil(() -> api.data.updatePolicy.get("mustUpdateMessage").equals(alertMessage()));
        clickAlert(DialogInterface.BUTTON_NEGATIVE);
        // For a forced update, dismissing the alert finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheServerTheConnectionErrorShows() {
        // Points the API host at a loopback port expected to refuse connections, so the requests
        // fail and the connection alert appears.
        System.setProperty(RxServices.API_HOST_PROPERTY, "http://127.0.0.1:1");
        startSearch(true);
        idleUntil(() -> activityString(R.string.connection_failed_txt).equals(alertMessage()));
    }

    @Test
    public void theTenthStartAsksToRateTheApp() {
        // Starting the stored launch counter at 8 makes the first start the ninth, with no prompt,
        // and the next start the tenth, which asks for a rating.
        app().WritePrefLong(Const.LAUNCH_COUNT_PARAM, 8);
        startSearchLoaded();
        assertNull(latestAlert());

        startSearch(true);
        idleUntil(() -> activityString(R.string.rate_app_question_txt).equals(alertMessage()));
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        // Agreeing opens the store page for the app's package and stores APP_RATED_COUNT as 1.
        assertEquals("market://details?id=com.dravelix.moshin", nextStartedActivity().getDataString());
        assertEquals(1, app().getSharedPreferences(Const.DRAVELIX_SETTINGS_PREF, 0).getInt(Const.APP_RATED_COUNT_PARAM, 0));
    }

    @Test
    public void shareAndTheDrawerDoWhatTheMenuDoes() {
        SearchActivity activity = startSearchLoaded();
        // Share wraps a send intent in a chooser, and the shared text ends with the store details
        // path.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.dravelix.moshin"));

        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // The drawer's share and add-ad items start the same activities as the options menu items.
        drawer.getMenu().performIdentifierAction(R.id.action_share, 0);
        assertEquals(Intent.ACTION_CHOOSER, nextStartedActivity().getAction());
        drawer.getMenu().performIdentifierAction(R.id.actionmenu_add_new, 0);
        assertEquals(CreateNew.class.getName(), nextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.actionmenu_add_new);
        assertEquals(CreateNew.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    /**
     * Resolves through the application context, giving the same text the activity shows.
     */
    private static String activityString(int id) {
        return app().getString(id);
    }
}
