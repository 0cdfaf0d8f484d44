/*
 * Callback for IMoshinModel.reloadDics, with next, completed and error signals.
 */
package com.dravelix.moshin.sharedmodel;

public interface IDicsLoadedListener {

    void OnNext();
    void OnCompleted();
    void OnError();
}
