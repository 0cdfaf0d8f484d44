/*
 * Callback passed to IMoshinModel.sendSoldMsg, reporting either an error or completion.
 */
package com.dravelix.moshin.sharedmodel;

public interface ISendSoldMsgListener {

    void doOnError();
    void doOnCompleted();
}
