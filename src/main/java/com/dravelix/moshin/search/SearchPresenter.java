package com.dravelix.moshin.search;

import com.google.android.gms.ads.AdRequest;
import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter;
import com.dravelix.moshin.POJO.FieldBase;
import com.dravelix.moshin.POJO.Model;
import com.dravelix.moshin.POJO.Query;
import com.dravelix.moshin.POJO.Usr;
import com.dravelix.moshin.R;
import com.dravelix.moshin.sharedmodel.Const;
import com.dravelix.moshin.sharedmodel.IDicsLoadedListener;
import com.dravelix.moshin.sharedmodel.IMoshinModel;
import com.dravelix.moshin.sharedmodel.ITracker;
import com.dravelix.moshin.sharedmodel.IUpdatePolicyListener;

import java.util.ArrayList;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Presenter of the search form: start-up policy, dictionaries, the match count and settings.
 */
public class SearchPresenter extends MvpNullObjectBasePresenter<ISearchView> implements ISearchPresenter {

    private IMoshinModel moshinModel;

    public SearchPresenter(ISearchView view, IMoshinModel moshinModel) {
        this.moshinModel = moshinModel;
        attachView(view);
    }

    @Override
    public void init() {
        moshinModel.initApp(new IUpdatePolicyListener() {
            @Override
            public void mustUpdatePolicyLoaded(String message) {
                getView().RefreshProfileMenuStatus();
                getView().ShowMustUpdateDialog(message);
            }

            @Override
            public void readOnlyPolicyLoaded(String message) {
                getView().RefreshProfileMenuStatus();
                // Read-only mode still loads the dictionaries for the form.
                getView().makeReadOnly();
                reloadDics();
                getView().ShowWorkReadOnlyDialog(message);
            }

            @Override
            public void normalPolicyLoaded() {
                getView().RefreshProfileMenuStatus();
                reloadDics();
            }

            @Override
            public void onError(Throwable e) {
                getView().ShowConnectionErrorDialog();
            }
        });
    }

    @Override
    public void reloadDics() {
        // Dictionaries load once; when already present only the spinners are rebound.
        if (!moshinModel.isDicsLoaded()) {
            getView().ShowLoadingProgressBar();
            moshinModel.reloadDics(new IDicsLoadedListener() {
                @Override
                public void OnCompleted() {
                    getView().DismissLoadingProgressBar();
                    getView().ReattachSpinners();
                }

                @Override
                public void OnNext() {
                    getView().IncrementLoadingProgress();
                }

                @Override
                public void OnError() {
                    getView().DismissLoadingProgressBar();
                    getView().ShowLoadingErrorDialog("Ошибка при загрузке справочников!");
                }
            });
        } else {
            getView().ReattachSpinners();
        }
    }

    @Override
    public void getCarCount(Query query) {
        getView().showSearchingProgressBar();
        getView().disableResultButton();
        moshinModel.GetCarCount(query)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().hideSearchingProgressBar();
                        getView().enableResultButton();
                        getView().ShowSearchError(R.string.search_error_txt);
                    }

                    @Override
                    public void onNext(ArrayList<String> count) {
                        // The count comes as the first element, e.g. ["37"].
                        getView().hideSearchingProgressBar();
                        getView().enableResultButton();
                        getView().showSearchResultCount(Integer.parseInt(count.get(0)));
                    }
                });
    }

    @Override
    public void checkUserToRateApp() {
        long launchCount = moshinModel.GetPrefLong(Const.LAUNCH_COUNT_PARAM) + 1;
        moshinModel.WritePrefLong(Const.LAUNCH_COUNT_PARAM, launchCount);
        // Every RATE_APP_LAUNCH_PERIOD-th start, until the user has rated the app.
        if (launchCount % Const.RATE_APP_LAUNCH_PERIOD == 0 && getIntSetting(Const.APP_RATED_COUNT_PARAM) == 0) {
            getView().showAppRateDialog();
        }
    }

    @Override
    public AdRequest getAdRequest() {
        return moshinModel.GetAdRequest();
    }

    @Override
    public void saveIntSettings(String key, int value) {
        moshinModel.saveSettingsInt(key, value);
    }

    @Override
    public int getIntSetting(String key) {
        return moshinModel.getSettingInt(key);
    }

    @Override
    public void saveStringSettings(String key, String value) {
        moshinModel.saveSettingsString(key, value);
    }

    @Override
    public String getStringSetting(String key) {
        return moshinModel.getSettingString(key);
    }

    @Override
    public ArrayList<? extends FieldBase> getAllBrandForSearch() {
        return moshinModel.getAllBrandForSearch();
    }

    @Override
    public ArrayList<? extends FieldBase> getAllModelForSearch() {
        return moshinModel.getAllModelForSearch();
    }

    @Override
    public Map<String, ArrayList<? extends FieldBase>> getAllDics() {
        return moshinModel.GetAllDics();
    }

    @Override
    public ArrayList<Model> getModels(String brandName) {
        return moshinModel.getModels(brandName);
    }

    @Override
    public Usr getCurrUser() {
        return moshinModel.GetCurrUsr();
    }

    @Override
    public ITracker getDefaultTracker() {
        return moshinModel.GetDefaultTracker();
    }

    @Override
    public void onDestroy() {
        detachView(false);
    }
}
