/*
 * Logs start, success and failure analytics events for one timed operation through an ITracker.
 * The constructor records the wall-clock start time. Each send method suffixes the label and
 * passes it to sendEvent, which builds a Bundle and logs it under DRAVELIX_NETWORK_CALLS. Only
 * success and failure carry the elapsed time.
 */
package com.dravelix.moshin.sharedmodel;

import android.os.Bundle;

import java.util.Date;

public class FirebaseTimingEvent {

    private final String START_LABEL = "Start";
    private final String SUCCESS_LABEL = "Success";
    private final String FAILURE_LABEL = "Failure";
    private final String DELIMITER = "_";

    private String category;
    private String action;
    private String label;
    private long startTime;
    private ITracker tracker;

    public FirebaseTimingEvent(ITracker tracker, String category, String action, String label){
        this.category = category;
        this.action = action;
        this.label = label;
        this.startTime = new Date().getTime();
        this.tracker = tracker;
    }

    public void sendStartEvent(){

        // For an event created at 1000 ms with label "Search", this logs "Search_Start";
        // sendSucceedEvent at 1450 ms then logs "Search_Success" with value 450.
        sendEvent(this.label + DELIMITER + START_LABEL, false);
    }

    public void sendSucceedEvent(){

        sendEvent(this.label + DELIMITER + SUCCESS_LABEL, true);
    }

    public void sendFailureEvent(){

        sendEvent(this.label + DELIMITER + FAILURE_LABEL, true);
    }

    private void sendEvent(String label, boolean trackTime){
        Bundle params = new Bundle();
        params.putString(Const.DRAVELIX_CATEGORY, this.category);
        params.putString(Const.DRAVELIX_ACTION, this.action);
        params.putString(Const.DRAVELIX_LABEL, label);
        // elapsed milliseconds since this event was created
        if (trackTime) {
            params.putLong(TrackerImpl.VALUE_PARAM, new Date().getTime() - this.startTime);
        }
        tracker.logEvent(Const.DRAVELIX_NETWORK_CALLS, params);
    }
}
