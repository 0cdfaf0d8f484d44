/*
 * Presenter contract for the search form: ad requests, car counts for a Query, keyed int and
 * string settings, dictionary lists of FieldBase entries, the current user, rating prompts,
 * analytics tracker, and init, reload and destroy calls.
 */
package com.dravelix.moshin.search;

import com.google.android.gms.ads.AdRequest;
import com.dravelix.moshin.POJO.FieldBase;
import com.dravelix.moshin.POJO.Model;
import com.dravelix.moshin.POJO.Query;
import com.dravelix.moshin.POJO.Usr;
import com.dravelix.moshin.sharedmodel.ITracker;

import java.util.ArrayList;
import java.util.Map;

public interface ISearchPresenter {

    AdRequest getAdRequest();

    void getCarCount(Query query);

    void saveIntSettings(String key, int value);

    int getIntSetting(String key);

    void saveStringSettings(String key, String value);

    String getStringSetting(String key);

    ArrayList<? extends FieldBase> getAllBrandForSearch();

    ArrayList<? extends FieldBase> getAllModelForSearch();

    /**
     * Dictionary lists keyed by string, each holding entries of a FieldBase subtype.
     */
    Map<String, ArrayList<? extends FieldBase>> getAllDics();

    ArrayList<Model> getModels(String brandName);

    Usr getCurrUser();

    void checkUserToRateApp();

    void init();

    ITracker getDefaultTracker();

    void onDestroy();

    void reloadDics();
}
