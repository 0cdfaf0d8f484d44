/*
 * Checks that model calls and logged events reach the FirebaseAnalytics instance held by the app's
 * tracker, by reading back its recorded events list. events takes a snapshot of that list, and
 * lastEvent picks the most recent entry with a given name and label.
 */
package com.dravelix.moshin.sharedmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.dravelix.moshin.AppTestBase;
import com.dravelix.moshin.POJO.Query;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class TrackingTest extends AppTestBase {

    private static List<FirebaseAnalytics.Event> events() {
        FirebaseAnalytics analytics = app().getDefaultTracker().getTracker();
        // Copies the list under the instance's lock, so the iteration does not race with events
        // added by background calls.
        synchronized (analytics) {
            return new ArrayList<>(analytics.events);
        }
    }

    private static Bundle lastEvent(String name, String label) {
        Bundle found = null;
        for (FirebaseAnalytics.Event event : events()) {
            // The loop never breaks, so the last match wins, and the method returns null when
            // nothing matches.
            if (event.name.equals(name) && label.equals(event.params.getString(Const.DRAVELIX_LABEL))) found = event.params;
        }
        return found;
    }

    @Test
    public void anApiCallLogsItsStartAndItsSuccessWithTheElapsedTime() {
        ArrayList<String> count = app().getMoshinModel().GetCarCount(new Query(app())).toBlocking().first();
        // GetCarCount emits a list whose first entry is the total, 28 for the unfiltered stub
        // data.
        assertEquals("28", count.get(0));

        Bundle start = lastEvent(Const.DRAVELIX_NETWORK_CALLS, "Call_Start");
        Bundle success = lastEvent(Const.DRAVELIX_NETWORK_CALLS, "Call_Success");
        assertEquals("MoshinModel", start.getString(Const.DRAVELIX_CATEGORY));
        assertEquals("GetCarCount", start.getString(Const.DRAVELIX_ACTION));
        // The start event carries no value, while the success event carries the elapsed time. The
        // default of -1 turns a missing value into a failure.
        assertFalse(start.containsKey(TrackerImpl.VALUE_PARAM));
        assertEquals("GetCarCount", success.getString(Const.DRAVELIX_ACTION));
        assertTrue(success.getLong(TrackerImpl.VALUE_PARAM, -1) >= 0);
    }

    @Test
    public void aLoggedEventReachesTheAnalyticsAsTheCustomEvent() {
        // A logEvent call with a category, an action and a label is recorded as the custom event
        // with value 1.
        new AppContextImpl(app()).logEvent("CreateNewActivity", "saveCar", "savecar_start");
        Bundle event = lastEvent(Const.DRAVELIX_CUSTOM_EVENT, "savecar_start");
        assertEquals("CreateNewActivity", event.getString(Const.DRAVELIX_CATEGORY));
        assertEquals("saveCar", event.getString(Const.DRAVELIX_ACTION));
        assertEquals(1, event.getLong(TrackerImpl.VALUE_PARAM));
    }
}
