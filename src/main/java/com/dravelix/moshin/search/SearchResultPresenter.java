package com.dravelix.moshin.search;

import com.google.android.gms.ads.AdRequest;
import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter;
import com.dravelix.moshin.POJO.Car;
import com.dravelix.moshin.POJO.Query;
import com.dravelix.moshin.sharedmodel.Const;
import com.dravelix.moshin.sharedmodel.IMoshinModel;
import com.dravelix.moshin.sharedmodel.ITracker;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loads the results of a query page by page, in the query's sort order.
 */
public class SearchResultPresenter extends MvpNullObjectBasePresenter<ISearchResultView> implements ISearchResultPresenter {

    private static final int FIRST_PAGE = 1;

    private IMoshinModel moshinModel;
    private Query query;
    private int pageNumber = FIRST_PAGE;
    private boolean isLastPage = false;
    private Subscription loading;

    public SearchResultPresenter(ISearchResultView view, IMoshinModel moshinModel, Query query) {
        this.moshinModel = moshinModel;
        this.query = query;
        attachView(view);
    }

    @Override
    public void searchCars(int searchMode) {
        // One page at a time; an empty page ends the list.
        if (isLastPage || (loading != null && !loading.isUnsubscribed())) {
            return;
        }
        query.searchMode = searchMode;
        final int page = pageNumber;
        getView().showLoadingBar();
        loading = moshinModel.searchCars(page, query)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<Car>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().hideLoadingBar();
                        getView().showMsg("Ошибка при загрузке объявлений!");
                    }

                    @Override
                    public void onNext(ArrayList<Car> cars) {
                        getView().hideLoadingBar();
                        isLastPage = cars.isEmpty();
                        pageNumber = page + 1;
                        if (page == FIRST_PAGE) {
                            getView().setSearchResults(cars);
                        } else {
                            getView().addSearchResults(cars);
                        }
                    }
                });
    }

    @Override
    public void toggleSort(String sortField) {
        // The same field flips the direction; another field sorts by itself, newest/highest first.
        if (sortField.equals(query.OrderBy)) {
            query.OrderDirection = Const.DESC.equals(query.OrderDirection) ? Const.ASC : Const.DESC;
        } else {
            query.OrderBy = sortField;
            query.OrderDirection = Const.DESC;
        }
        if (loading != null) {
            loading.unsubscribe();
            getView().hideLoadingBar();
        }
        pageNumber = FIRST_PAGE;
        isLastPage = false;
        getView().setSortField(sortField);
        searchCars(query.searchMode);
    }

    @Override
    public AdRequest getAdRequest() {
        return moshinModel.GetAdRequest();
    }

    @Override
    public ITracker getDefaultTracker() {
        return moshinModel.GetDefaultTracker();
    }
}
