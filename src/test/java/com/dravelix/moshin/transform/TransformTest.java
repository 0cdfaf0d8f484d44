/*
 * Covers the admin tool that maps ad values the dictionaries do not know onto dictionary entries.
 * TransformList shows one row per rule. process clicks a row, builds the TransformProcess activity
 * that was started for result, can pick an existing value, presses an action button, and hands the
 * process's result back to the list by hand with receiveResult. A list menu item then applies the
 * rules marked as waiting. An ordinary user who opens the same menu item goes to the store
 * instead.
 */
package com.dravelix.moshin.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import com.dravelix.moshin.AppTestBase;
import com.dravelix.moshin.POJO.TransformRule;
import com.dravelix.moshin.R;
import com.dravelix.moshin.search.SearchActivity;
import com.dravelix.moshin.sharedmodel.Const;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TransformTest extends AppTestBase {

    private static String row(ListView list, int position) {
        return list.getAdapter().getItem(position).toString();
    }

    private static int rowOf(ListView list, String start) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row(list, i).startsWith(start)) return i;
        }
        // -1 means no row starts with the given prefix.
        return -1;
    }

    /** Opens the rule of that row, runs the action on it and hands its result back to the list. */
    private static void process(TransformList list, ListView rows, String rowStart, String existing, int button) {
        shadowOf(rows).performItemClick(rowOf(rows, rowStart));
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        TransformProcess process = Robolectric.buildActivity(TransformProcess.class, intent).setup().get();
        if (existing != null) {
            Spinner values = process.findViewById(R.id.dicSpinner);
            for (int i = 0; i < values.getAdapter().getCount(); i++) {
                // The last spinner item equal to the given text ends up selected, and if none
                // matches, the default selection stays.
                if (values.getAdapter().getItem(i).toString().equals(existing)) values.setSelection(i);
            }
        }
        click(process, button);
        // Waits until the process has set RESULT_OK, because the action completes asynchronously.
        idleUntil(() -> shadowOf(process).getResultCode() == Activity.RESULT_OK);
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, shadowOf(process).getResultIntent());
    }

    @Test
    public void anAdminMapsUnknownValuesAndTransformAppliesThem() {
        api.data.admins.add(userIdentity());
        SearchActivity search = startSearchLoaded();
        // For an admin, the rate-app menu item opens the rule list instead of the store.
        shadowOf(search).clickMenuItem(R.id.actionmenu_rateapp);
        Intent intent = nextStartedActivity();
        assertEquals(TransformList.class.getName(), intent.getComponent().getClassName());

        TransformList list = Robolectric.buildActivity(TransformList.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.transformListView);
        // The stub yields three rules, one each for Model, Color and Location, each with a count
        // of 1.
        idleUntil(() -> rows.getAdapter().getCount() == 3);
        assertTrue(rowOf(rows, "Color: Вишнёвый (1)") >= 0);
        assertTrue(rowOf(rows, "Location: Таджикистан_Пенджикент (1)") >= 0);

        // The model value is associated with the existing "Нива", and the colour is added as a new
        // dictionary element. Both rows then end with "ожидает".
        process(list, rows, "Model: Lada_Нива 4x4", "Нива", R.id.addNewAssocButton);
        process(list, rows, "Color: Вишнёвый", null, R.id.addNewDicElementButton);
        assertTrue(row(rows, rowOf(rows, "Model: Lada_Нива 4x4")).endsWith("ожидает"));
        assertTrue(row(rows, rowOf(rows, "Color: Вишнёвый")).endsWith("ожидает"));

        // Menu item 1 applies the waiting rules. Only the Location row stays, the stub car at
        // index 28 gets the model "Нива", and the Color dictionary gains the new value.
        shadowOf(list).clickMenuItem(1);
        idleUntil(() -> rows.getAdapter().getCount() == 1);
        assertTrue(row(rows, 0).startsWith("Location:"));
        assertEquals("Нива", api.data.cars.get(28).ModelName);
        assertTrue(api.data.dics.get("Color").contains("Вишнёвый"));
    }

    @Test
    public void aLocationRuleOffersTheLocationsOfItsCountry() {
        api.data.admins.add(userIdentity());
        startSearchLoaded();
        TransformList list = Robolectric.buildActivity(TransformList.class).setup().get();
        ListView rows = list.findViewById(R.id.transformListView);
        idleUntil(() -> rows.getAdapter().getCount() == 3);
        shadowOf(rows).performItemClick(rowOf(rows, "Location:"));
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("Location", ((TransformRule) intent.getSerializableExtra(Const.RULE_PARAM)).DicName);
        TransformProcess process = Robolectric.buildActivity(TransformProcess.class, intent).setup().get();
        // The edit field gets the part of the row's value after "Таджикистан_".
        assertEquals("Пенджикент", textOf(process, R.id.newValEditText));
        // "Все" and the five locations of Таджикистан
        assertEquals(6, ((Spinner) process.findViewById(R.id.dicSpinner)).getAdapter().getCount());
        // The presenter's lookup of Таджикистан's locations gives the same 6 entries as the
        // spinner.
        assertEquals(6, new TransformProcessPresenter(process, app().getMoshinModel()).getDic2Vals("Country", "Таджикистан").size());
        // the countries and locations loaded for the rules leave the dictionaries loaded
        assertTrue(app().getMoshinModel().isDicsLoaded());
    }

    @Test
    public void aUsersRateActionOpensTheStore() {
        SearchActivity search = startSearchLoaded();
        shadowOf(search).clickMenuItem(R.id.actionmenu_rateapp);
        assertEquals("market://details?id=com.dravelix.moshin", nextStartedActivity().getDataString());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
