/*
 * Operations a car details screen asks of its presenter: photos, ads, admin check, sold and call
 * reports.
 */
package com.dravelix.moshin.search;

import com.google.android.gms.ads.AdRequest;

public interface IResultDetailsPresenter {

    void downloadCarPhotos(int carId);

    void detachView();

    AdRequest getAdRequest();

    boolean isUserAdmin();

    void sendSoldMsg(long carId);

    void sendPhoneCalled(long carId, String phone);

}
