/*
 * Declares getTime, a single long time reading behind an interface.
 */
package com.dravelix.moshin.sharedmodel;

public interface ITime {

    long getTime();
}
