/*
 * Presenter contract for the search result list: sorting by a field name, searching in a given
 * mode, ads, tracker and detaching.
 */
package com.dravelix.moshin.search;

import com.google.android.gms.ads.AdRequest;
import com.dravelix.moshin.sharedmodel.ITracker;

public interface ISearchResultPresenter {

    void detachView();

    AdRequest getAdRequest();

    void toggleSort(String sortField);

    void searchCars(int searchMode);

    ITracker getDefaultTracker();

}
