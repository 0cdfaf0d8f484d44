/*
 * Declares the app's data model: preferences and settings, analytics, cached dictionaries, the
 * current user, and server calls for cars, photos, dictionaries, transforms and update policy.
 * Server calls return rx Observables of ArrayList results. A few longer jobs report through
 * listener objects instead of a return value.
 */
package com.dravelix.moshin.sharedmodel;

import com.google.android.gms.ads.AdRequest;
import com.dravelix.moshin.POJO.Car;
import com.dravelix.moshin.POJO.FieldBase;
import com.dravelix.moshin.POJO.Location;
import com.dravelix.moshin.POJO.Model;
import com.dravelix.moshin.POJO.Query;
import com.dravelix.moshin.POJO.TransformRule;
import com.dravelix.moshin.POJO.UpdatePolicy;
import com.dravelix.moshin.POJO.Usr;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;

public interface IMoshinModel {

    boolean isDicsLoaded();
    ITracker GetDefaultTracker();
    boolean WritePrefLong(String key, long value);
    long GetPrefLong(String key);
    String getAppVersion();
    void logEvent(String category, String action, String label);
    String getSettingString(String key);
    void saveSettingsString(String key, String value);
    int getSettingInt(String key);
    void saveSettingsInt(String key, int value);
    AdRequest GetAdRequest();
    Map<String, ArrayList<? extends FieldBase>> GetAllDics();
    Usr GetCurrUsr();
    long GetTime();
    Observable<ArrayList<String>> GetCarCount(Query query);
    /**
     * Reports its result through the listener's four callbacks instead of returning it.
     */
    void initApp(IUpdatePolicyListener listener);
    Observable<ArrayList<Car>> searchCars(int pageNumber, Query query);
    /**
     * Progress and completion arrive on the IDicsLoadedListener, not through a return value.
     */
    void reloadDics(IDicsLoadedListener listener);
    /**
     * Returns a raw ArrayList, so callers must cast its elements themselves.
     */
    Observable<ArrayList> GetDic(String dicName);
    ArrayList<? extends FieldBase> getAllBrandForSearch();
    ArrayList<? extends FieldBase> getAllModelForSearch();
    ArrayList<Model> getModels(String brandName);
    ArrayList<Location> getLocationByCountry(String countryName);
    /**
     * The outcome comes back through doOnError or doOnCompleted on the listener.
     */
    void sendSoldMsg(long carId, ISendSoldMsgListener sendSoldMsgListener);
    Observable<ArrayList<String>> sendPhoneCall(long carId, String phone);
    UpdatePolicy GetUpdatePolicy();
    void makeBrandModelDics();
    /**
     * Takes a listener type nested in MoshinModel, so implementations depend on that class.
     */
    void initAllLocations(MoshinModel.LoadListener loadListener);
    /**
     * fildValueMap carries the ad's field values. methodName names the operation, e.g. "PutCar".
     */
    Observable<ArrayList<Car>> putCar(Map<String, String> fildValueMap, String methodName);
    Observable<ArrayList<Integer>> getUsrAccessLevel();
    Observable<ArrayList<String>> uploadPhoto(int carId, int photoPosition, RequestBody image);
    /**
     * carId is an int here, while sendSoldMsg and changePhotoPosition take a long.
     */
    Observable<ArrayList<String>> getAllPhotoId(int carId);
    Observable<ArrayList<String>> addNewDicElement(String dicName, String newVal, String refVal);
    Observable<ArrayList<String>> addAssoc(String dicName, String newVal, String refVal, String existVal);
    Observable<ArrayList<String>> changePhotoPosition(long carId, String photoIds, String positions);
    Observable<ArrayList<String>> transform();
    Observable<ArrayList<TransformRule>> getAllTransform();
    Observable<ArrayList<UpdatePolicy>> getUpdatePolicyObservable();
}
