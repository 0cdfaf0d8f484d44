/*
 * Callback for IMoshinModel.initApp: must-update, read-only or normal policy, or an error.
 */
package com.dravelix.moshin.sharedmodel;

public interface IUpdatePolicyListener {

    void mustUpdatePolicyLoaded(String message);
    void readOnlyPolicyLoaded(String message);
    void normalPolicyLoaded();
    void onError(Throwable e);
}
