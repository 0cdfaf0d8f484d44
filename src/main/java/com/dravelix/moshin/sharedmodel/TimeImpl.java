package com.dravelix.moshin.sharedmodel;

/**
 * Wall-clock time in epoch milliseconds.
 */
public class TimeImpl implements ITime {

    @Override
    public long getTime() {
        return System.currentTimeMillis();
    }
}
