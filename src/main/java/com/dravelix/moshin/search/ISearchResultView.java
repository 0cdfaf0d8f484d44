/*
 * Mosby MVP view for the search result list; CarListAdapter casts its context to this type and
 * calls showMsg with sold message outcomes.
 */
package com.dravelix.moshin.search;

import com.hannesdorfmann.mosby3.mvp.MvpView;
import com.dravelix.moshin.POJO.Car;

import java.util.ArrayList;

public interface ISearchResultView extends MvpView {

    void showLoadingBar();

    void showCarDetails(Car car);

    void loadSearchResult();

    void setSearchResults(ArrayList<Car> carList);

    void addSearchResults(ArrayList<Car> carList);

    void showMsg(String msg);

    void hideLoadingBar();

    void setSortField(String sortField);

}
