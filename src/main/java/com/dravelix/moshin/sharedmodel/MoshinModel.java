/*
 * Serves the app's lookup tables ("dics"), remote calls and per-user state through one object.
 * GetDic tries memory, then the disk file, then a service method found by reflection, and saves
 * network results to both caches; a stored load time plus a remote-config hour count decide
 * expiry. reloadDics fetches fourteen tables in parallel, then derives the Brand table from
 * BrandModel and stamps the load time. initAllLocations fetches countries, then each country's
 * locations into one shared list. All tables live in the synchronized dics map, and most requests
 * send currentUser's Msisdn, Imei and Imsi, so the user must be loaded first, which the
 * constructor does.
 */
package com.dravelix.moshin.sharedmodel;

import com.google.android.gms.ads.AdRequest;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravelix.moshin.POJO.Brand;
import com.dravelix.moshin.POJO.Car;
import com.dravelix.moshin.POJO.Country;
import com.dravelix.moshin.POJO.FieldBase;
import com.dravelix.moshin.POJO.Location;
import com.dravelix.moshin.POJO.Model;
import com.dravelix.moshin.POJO.Query;
import com.dravelix.moshin.POJO.TransformRule;
import com.dravelix.moshin.POJO.UpdatePolicy;
import com.dravelix.moshin.POJO.Usr;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Most remote methods here wrap the service observable so that subscribing sends a start event,
 * each item a success event and an error a failure event.
 */
public class MoshinModel implements IMoshinModel {
    private ITime timeProvider;
    private IAppContext appContext;
    private IRxMoshinServices moshinServices;
    /**
     * Keyed by table name. The synchronized wrapper guards single get/put calls made from io
     * threads and the main thread; the lists stored inside are not guarded by it.
     */
    private Map<String, ArrayList<? extends FieldBase>> dics = Collections.synchronizedMap(new HashMap<>());
    /**
     * Set once in the constructor and then only mutated in place, so every method that reads it
     * sees the flags set by getUsrAccessLevel.
     */
    private Usr currentUser;
    /**
     * One shared instance, changed in place by setPolicy and handed out by GetUpdatePolicy.
     */
    private UpdatePolicy currUpdatePolicy;

    /**
     * Appended to several remote method names; for example "GetAllCar" is sent as "GetAllCar2".
     */
    private String apiVersion;

    /**
     * The three collaborators must be assigned before GetCurrUsr runs, because it reads
     * appContext.
     */
    public MoshinModel(IRxMoshinServices moshinServices, IAppContext appContext,
                       ITime timeProvider) {
        this.moshinServices = moshinServices;
        this.appContext = appContext;
        this.timeProvider = timeProvider;
        currUpdatePolicy = new UpdatePolicy(this);
        // currentUser is still null here, so GetCurrUsr takes its first-call branch and stores the
        // appContext user.
        GetCurrUsr();
        apiVersion = "2";
    }

    /**
     * This and the next few methods forward straight to appContext or timeProvider.
     */
    @Override
    public ITracker GetDefaultTracker() {
        return appContext.getDefaultTracker();
    }

    @Override
    public AdRequest GetAdRequest() {
        return appContext.GetAdRequest();
    }

    @Override
    public long GetPrefLong(String argName) {
        return appContext.GetPrefLong(argName);
    }

    @Override
    public boolean WritePrefLong(String argName, long argVal) {
        return appContext.WritePrefLong(argName, argVal);
    }


    @Override
    public long GetTime() {
        return timeProvider.getTime();
    }

    /**
     * concat subscribes the sources one after another and first() keeps the first item, so disk is
     * tried only if memory completes empty, and network only if disk does. If all three are empty,
     * first() signals NoSuchElementException. The three observables are built when GetDic is
     * called, so the memory check, the disk read and the reflective service call run on the
     * caller's thread even when memory hits.
     */
    @Override
    public Observable<ArrayList> GetDic(String argTabName) {
        return Observable.concat(
                getDicFromMemory(argTabName),
                getFromDiskWithCache(argTabName),
                getDicFromNetworkWithSave(argTabName)).first();
    }

    /**
     * Returns the cached list only when it exists and the cache has not expired; otherwise it
     * completes empty so GetDic moves on.
     */
    private Observable<ArrayList> getDicFromMemory(String argTabName){
        ArrayList dic = dics.get(argTabName);
        if (dic != null && !is_dics_cache_expired())
            return Observable.just(dic);
        else
            return Observable.empty();
    }

    /**
     * Finds a public method named "getAll" plus the table name with three String parameters. For
     * "Year" this calls getAllYear("GetAllYear2", app version, "0"). Any reflection failure is
     * printed and replaced by a stream that emits one null item, which GetDic's first() then
     * accepts as the result.
     */
    private Observable<ArrayList> getDicFromNetwork(final String argTabName){
        // The table name is the event label, so timings are reported per table.
        final FirebaseTimingEvent ga = appContext.provideGAStatEvent("MoshinModel", "GetDic", argTabName);
        try {
            return ((Observable<ArrayList>)(moshinServices.getClass()
                    .getMethod("getAll" + argTabName,String.class, String.class, String.class)
                    .invoke(moshinServices,"GetAll" + argTabName + apiVersion, getAppVersion(), "0")))
                    .doOnNext(new Action1<ArrayList>() {
                        @Override
                        public void call(final ArrayList arrayList) {
                            ga.sendSucceedEvent();
                        }
                    })
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            ga.sendStartEvent();
                        }
                    })
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            ga.sendFailureEvent();
                        }
                    });
        }
        catch (Exception e){
            e.printStackTrace();
            return Observable.just(null);
        }
    }

    /**
     * Saves each network result to disk and memory before passing it on, so the next GetDic for
     * the same table is served from memory.
     */
    private Observable<ArrayList> getDicFromNetworkWithSave(final String argTabName) {
        return getDicFromNetwork(argTabName)
                .doOnNext(new Action1<ArrayList>() {
                    @Override
                    public void call(ArrayList list) {
                        saveToDisk(list, argTabName);
                        cacheInMemory(argTabName, list);
                    }
                });
    }

    /**
     * Skipped when expired, so a stale file never wins over the network. An IOException while
     * reading completes empty, and GetDic falls through to the network.
     */
    private Observable<ArrayList> getFromDiskWithCache(String argTabName) {

        if (is_dics_cache_expired())
            return Observable.empty();

        try {
            String content = appContext.getContentFromLocalFile(argTabName);
            Type type;

            // Gson needs the concrete element type. Brand, Location and Model lists must hold real
            // instances because later code casts their elements, for example (Model) in
            // getAllModelForSearch. Other tables parse as plain FieldBase.
            switch (argTabName) {
                case Const.BRAND:
                    type = new TypeToken<ArrayList<Brand>>() {}.getType();
                    break;
                case "Location":
                    type = new TypeToken<ArrayList<Location>>() {}.getType();
                    break;
                case "Model":
                case "BrandModel":
                    type = new TypeToken<ArrayList<Model>>() {}.getType();
                    break;
                default:
                    type = new TypeToken<ArrayList<FieldBase>>() {}.getType();
            }

            ArrayList dic = new Gson().fromJson(content, type);
            // A disk hit also fills memory, so later calls skip the file read.
            cacheInMemory(argTabName, dic);
            return Observable.just(dic);
        } catch (IOException e) {
            e.printStackTrace();
            return Observable.empty();
        }
    }

    /**
     * Expiry uses the time stored after the last full reload, not the age of a single table.
     */
    private boolean is_dics_cache_expired() {
        long lastLoaded = GetPrefLong(Const.DICS_LAST_LOADED);

        // 0 means no load time was ever stored, and the cache then counts as fresh.
        if (lastLoaded == 0) return false;

        long dicsCachingPeriod = FirebaseRemoteConfig.getInstance().getLong("dics_caching_period"); //num of hours before dics considered expired
        long timeDif = timeProvider.getTime() - lastLoaded; // in ms
        // Computed in long. With 24 hours the limit is 86,400,000 ms; a load 25 hours ago gives
        // 90,000,000 ms, which exceeds it, so the cache counts as expired. A period of 0 makes any
        // elapsed time count as expired.
        long expirationPeriodInMs = dicsCachingPeriod * 1000 * 60 * 60; //dicsCachingPeriod in ms

        return timeDif > expirationPeriodInMs;
    }

    /**
     * The file is named after the table and holds the Gson JSON that getFromDiskWithCache parses
     * back.
     */
    private void saveToDisk(ArrayList argDic, String argTabName) {
        appContext.writeToFile(argTabName, new Gson().toJson(argDic));
    }

    private void cacheInMemory(String argTabName, ArrayList argDicValue) {
        dics.put(argTabName, argDicValue);
    }

    //Notice BrandModel is same with Model, so this method will be called just after the original dic have been put
    @Override
    public void makeBrandModelDics() {
        // Builds one Brand per distinct BrandName, in first-seen order, with BrandCountGroup taken
        // from that brand's first row. Rows (A,5), (A,5), (B,2) give brands A with 5 and B with 2.
        // BrandModel must already be in dics, otherwise size() throws NullPointerException.
        ArrayList<Model> brModel = (ArrayList<Model>) dics.get("BrandModel");
        ArrayList<Brand> dicValue = new ArrayList<>();
        Set<String> inserted = new HashSet<>();

        String brandName;

        // With an empty BrandModel list, no Brand entry is written and any earlier one stays.
        if (brModel.size() > 0) {
            for (int i = 0; i < brModel.size(); i++) {
                brandName = brModel.get(i).BrandName;
                if (!inserted.contains(brandName)) {
                    inserted.add(brandName);
                    Brand brand = new Brand();
                    brand.Name = brandName;
                    brand.BrandCountGroup = brModel.get(i).BrandCountGroup;
                    dicValue.add(brand);
                }
            }
            dics.put(Const.BRAND, dicValue);
        }
    }

    @Override
    public Usr GetCurrUsr() {
        // Later calls keep the same object and copy only the three identity fields from a fresh
        // appContext user. This preserves UserExists and IsAdmin and any references held by
        // callers.
        if (currentUser == null) //first call
            currentUser = appContext.getCurrentUser();
        else { //TODO: find better solution (synchronization issue, since initApp runs on different thread)
            Usr user = this.appContext.getCurrentUser();
            this.currentUser.Imei = user.Imei;
            this.currentUser.Imsi = user.Imsi;
            this.currentUser.Msisdn = user.Msisdn;
        }
        return this.currentUser;
    }

    /**
     * Returns the live shared map, not a copy. Anyone iterating it must synchronize on it, as
     * Collections.synchronizedMap requires.
     */
    @Override
    public Map<String, ArrayList<? extends FieldBase>> GetAllDics() {
        return dics;
    }

    /**
     * The user's map entries are added into the query map with putAll, so a user key replaces a
     * query key of the same name. GetCurrUsr is called here, so the identity fields are refreshed
     * before sending.
     */
    @Override
    public Observable<ArrayList<String>> GetCarCount(Query argQuery) {
        final FirebaseTimingEvent ga = appContext.provideGAStatEvent("MoshinModel", "GetCarCount", "Call");
        Map<String, String> map = argQuery.getMap();
        map.putAll(GetCurrUsr().getMap());
        return moshinServices.getAllCarCount("GetAllCarCount" + apiVersion, map).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ga.sendFailureEvent();
            }
        }).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                ga.sendStartEvent();
            }
        }).doOnNext(new Action1<ArrayList<String>>() {
            @Override
            public void call(ArrayList<String> strings) {
                ga.sendSucceedEvent();
            }
        });
    }

    @Override
    public Observable<ArrayList<Integer>> getUsrAccessLevel() {
        final FirebaseTimingEvent ga = appContext.provideGAStatEvent("MoshinModel", "getUsrAccessLevel",
                "Call");
        // Reads currentUser's fields when the observable is built, not when it is subscribed.
        return moshinServices.getUsrAccessLevel("GetUsrAccessLevel",
                this.currentUser.Msisdn, this.currentUser.Imei, this.currentUser.Imsi)
                .doOnNext(new Action1<ArrayList<Integer>>() {
                    @Override
                    public void call(ArrayList<Integer> arrayList) {
                        ga.sendSucceedEvent();
                        // An empty list means no such user.
                        MoshinModel.this.currentUser.UserExists = arrayList.size() > 0;
                        // Admin only when the first element is 1. [1] means exists and admin, [0]
                        // means exists but not admin, [] means neither.
                        MoshinModel.this.currentUser.IsAdmin = MoshinModel.this.currentUser.UserExists && arrayList.get(0) == 1;
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ga.sendFailureEvent();
                    }
                })
                .onErrorReturn(new Func1<Throwable, ArrayList<Integer>>() {
                    @Override
                    public ArrayList<Integer> call(Throwable throwable) {
                        ArrayList<Integer> arrayList = new ArrayList<Integer>();
                        arrayList.add(0);
                        return arrayList;
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        ga.sendStartEvent();
                    }
                });

    }

    @Override
    public Observable<ArrayList<UpdatePolicy>> getUpdatePolicyObservable() {
        final FirebaseTimingEvent ga = appContext.provideGAStatEvent("MoshinModel",
                "getUpdatePolicyObservable", "Call");
        // Only the first policy in the response is used. An empty list makes get(0) throw inside
        // doOnNext, and that exception reaches subscribers as onError.
        return moshinServices.getUpdatePolicy("GetUpdatePolicy", appContext.GetAppVersion(),
                this.currentUser.Msisdn, this.currentUser.Imei, this.currentUser.Imsi)
                .doOnNext(new Action1<ArrayList<UpdatePolicy>>() {
                    @Override
                    public void call(ArrayList<UpdatePolicy> arrayList) {
                        ga.sendSucceedEvent();
                        setPolicy(arrayList.get(0).VersionName, arrayList.get(0).Policy, arrayList.get(0).Message);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        ga.sendStartEvent();
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ga.sendFailureEvent();
                    }
                });
    }

    @Override
    public UpdatePolicy GetUpdatePolicy() {
        return currUpdatePolicy;
    }

    /**
     * Replaces the stored policy only when the last check is older than CHECK_UPDATE_POLICY_PERIOD
     * or no policy is set yet (Policy 0). Otherwise a fresh response is ignored.
     */
    private void setPolicy(String versionName, byte policy, String msg) {
        // check for more than one day or policy not exist yet
        if (currUpdatePolicy.lastCheckDate < (GetTime() - Const.CHECK_UPDATE_POLICY_PERIOD) ||
                currUpdatePolicy.Policy == 0) {
            currUpdatePolicy.VersionName = versionName;
            currUpdatePolicy.Policy = policy;
            currUpdatePolicy.Message = msg;
            currUpdatePolicy.lastCheckDate = GetTime();

            // Only a NORMAL result is persisted as the last check time; READ_ONLY and MUST_UPDATE
            // update the in-memory policy only.
            if (policy == UpdatePolicy.NORMAL)
                WritePrefLong(Const.LAST_UPDATE_POLICY_CHECK, currUpdatePolicy.lastCheckDate);
        }
    }

    /**
     * The settings methods below also forward directly to appContext.
     */
    @Override
    public void saveSettingsString(String argName, String argVal) {
        appContext.saveStringSettings(argName, argVal);
    }

    @Override
    public String getSettingString(String argName) {
        return appContext.getStringSetting(argName);
    }

    @Override
    public void saveSettingsInt(String argName, int argVal) {
        appContext.saveIntSettings(argName, argVal);
    }

    @Override
    public int getSettingInt(String argName) {
        return appContext.getIntSetting(argName);
    }

    @Override
    public Observable<ArrayList<String>> getAllPhotoId(int carId) {
        final FirebaseTimingEvent ga = appContext.provideGAStatEvent("MoshinModel", "getAllPhotoId", "Call");
        // Sent without the apiVersion suffix and without user identity.
        return moshinServices.getAllPhotoId("GetAllPhotoId", carId)
                .doOnNext(new Action1<ArrayList<String>>() {
                    @Override
                    public void call(ArrayList<String> strings) {
                        ga.sendSucceedEvent();
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        ga.sendStartEvent();
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ga.sendFailureEvent();
                    }
                });
    }

    @Override
    public void reloadDics(final IDicsLoadedListener argListener) {
        // Each GetDic runs its memory check and disk read right here on the calling thread; only
        // subscription work is moved to io threads.
        Observable<ArrayList> brandModel = GetDic("BrandModel");
        Observable<ArrayList> transmission = GetDic("Transmission");
        Observable<ArrayList> year = GetDic("Year");
        Observable<ArrayList> volume = GetDic("Volume");
        Observable<ArrayList> accident = GetDic("Accident");
        Observable<ArrayList> active = GetDic("Active");
        Observable<ArrayList> bodyType = GetDic("Body");
        Observable<ArrayList> color = GetDic("Color");
        Observable<ArrayList> colorInt = GetDic("ColorInterior");
        Observable<ArrayList> door = GetDic("Door");
        Observable<ArrayList> fuelType = GetDic("Fuel");
        Observable<ArrayList> location = GetDic("Location");
        Observable<ArrayList> mileage = GetDic("Mileage");
        Observable<ArrayList> seat = GetDic("Seat");

        // The fourteen sources run in parallel on io threads, split into two merges of seven
        // joined by mergeWith, because the fixed-arity merge overloads take at most nine sources.
        // Results are delivered on the main thread.
        Observable.merge(brandModel.subscribeOn(Schedulers.io()), transmission.subscribeOn(Schedulers.io()),
                year.subscribeOn(Schedulers.io()), volume.subscribeOn(Schedulers.io()),
                accident.subscribeOn(Schedulers.io()), active.subscribeOn(Schedulers.io()),
                bodyType.subscribeOn(Schedulers.io()))
                .mergeWith(Observable.merge(color.subscribeOn(Schedulers.io()), colorInt.subscribeOn(Schedulers.io()),
                        door.subscribeOn(Schedulers.io()), fuelType.subscribeOn(Schedulers.io()),
                        location.subscribeOn(Schedulers.io()), mileage.subscribeOn(Schedulers.io()),
                        seat.subscribeOn(Schedulers.io())))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList>() {
                    @Override
                    public void onCompleted() {
                        // Runs only after every table has completed. If any source fails, merge
                        // stops with onError, so Brand is not built and no load time is stored.
                        MoshinModel.this.makeBrandModelDics();
                        // Stored after Brand is built. is_dics_cache_expired measures cache age
                        // from this moment.
                        appContext.WritePrefLong(Const.DICS_LAST_LOADED, timeProvider.getTime());
                        argListener.OnCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        argListener.OnError();
                    }

                    @Override
                    public void onNext(ArrayList arrayList) {
                        // Called once per loaded table, fourteen times on success, so a listener
                        // can count progress.
                        argListener.OnNext();
                    }
                });
    }

    @Override
    public boolean isDicsLoaded() {
        // The 14 tables loaded by reloadDics plus the Brand entry built by makeBrandModelDics make
        // 15. Country and AllLocation, added by initAllLocations, are not counted.
        return GetAllDics().size() - (dics.containsKey(Const.COUNTRY) ? 1 : 0) - (dics.containsKey(Const.ALL_LOCATION) ? 1 : 0) == Const.DICS_COUNT;
    }

    @Override
    public void initApp(final IUpdatePolicyListener listener) {

        final FirebaseTimingEvent getUsrAccessLevelStatEvent = appContext.provideGAStatEvent(
                "SearchPresenter", "init", "GetUsrAccessLevel");

        // concat subscribes getUpdatePolicyObservable only after getUsrAccessLevel completes, so
        // the two requests run in sequence. Because access-level errors are replaced by a value,
        // onError here comes from the policy request.
        Observable.concat(getUsrAccessLevel(),
                getUpdatePolicyObservable())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<?>>() {
                    @Override
                    public void onCompleted() {
                        getUsrAccessLevelStatEvent.sendSucceedEvent();
                        //Prompt Update Policy dlg if exist
                        switch (GetUpdatePolicy().Policy) {

                            // Policy values other than the three constants call no listener
                            // method.
                            case UpdatePolicy.NORMAL:
                                listener.normalPolicyLoaded();
                                break;

                            case UpdatePolicy.READ_ONLY:
                                listener.readOnlyPolicyLoaded(GetUpdatePolicy().Message);
                                break;

                            case UpdatePolicy.MUST_UPDATE:
                                listener.mustUpdatePolicyLoaded(GetUpdatePolicy().Message);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        getUsrAccessLevelStatEvent.sendFailureEvent();
                        listener.onError(e);
                    }

                    @Override
                    public void onNext(ArrayList<?> arrayLists) {
                        //  intentionally left empty
                    }
                });
    }

    @Override
    //TODO: move to presenter (and it's preferred to have this filter method to MoshinPresenter and not in the model, since it has nothing to do with returning models from memory or from net) (also check getAllModelForSearch, getAllModelForSearch maybe can be concluded to one method), also it more processing thing (more to do with a filter) and not pure access to data from the back-end.
    public ArrayList<Model> getModels(String argBrName) {
        // Keeps BrandModel rows whose BrandName exactly equals the argument. BrandModel must be
        // loaded, as after reloadDics.
        ArrayList<Model> model = new ArrayList<>();
        ArrayList<Model> brModel = (ArrayList<Model>) GetAllDics().get("BrandModel");

        for (short i = 0; i < brModel.size(); i++)
            if (brModel.get(i).BrandName.equals(argBrName))
                model.add(brModel.get(i));

        return model;
    }

    @Override
    public String getAppVersion() {
        return appContext.GetAppVersion();
    }

    @Override
    public Observable<ArrayList<String>> transform() {
        // Returns the raw service observable, with no timing events.
        return moshinServices.transform("Transform", currentUser.Msisdn, currentUser.Imei, currentUser.Imsi);
    }

    @Override
    public void logEvent(String category, String action, String label) {
        appContext.logEvent(category, action, label);
    }

    @Override
    public Observable<ArrayList<Car>> putCar(Map<String, String> argData, String methodName) {
        final FirebaseTimingEvent ga = appContext.provideGAStatEvent("MoshinModel", "putCar", "Call");
        // The caller's method name gets the version suffix; "Name" is sent as "Name2".
        return moshinServices.putCar(methodName + apiVersion, getAppVersion(), argData)
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ga.sendFailureEvent();
                    }
                })
                .doOnNext(new Action1<ArrayList<Car>>() {
                    @Override
                    public void call(ArrayList<Car> cars) {
                        ga.sendSucceedEvent();
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        ga.sendStartEvent();
                    }
                });
    }

    @Override
    public Observable<ArrayList<String>> uploadPhoto(int carId, int position, RequestBody photo) {
        final FirebaseTimingEvent ga = appContext.provideGAStatEvent("MoshinModel", "uploadPhoto", "Call");
        // Identity is read from currentUser as it is when this is called.
        return moshinServices.uploadPhoto("PutPhoto", carId, position, currentUser.Msisdn, currentUser.Imei, currentUser.Imsi, photo)
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ga.sendFailureEvent();
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        ga.sendStartEvent();
                    }
                })
                .doOnNext(new Action1<ArrayList<String>>() {
                    @Override
                    public void call(ArrayList<String> arrayList) {
                        ga.sendSucceedEvent();
                    }
                });
    }

    @Override
    public Observable<ArrayList<String>> changePhotoPosition(long carId, String photoIds, String positions) {
        final FirebaseTimingEvent ga = appContext.provideGAStatEvent("MoshinModel", "changePhotoPosition", "Call");
        return moshinServices.changePhotoPosition("ChangePosPhoto", getAppVersion(), carId, photoIds, positions, currentUser.Msisdn, currentUser.Imei, currentUser.Imsi)
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ga.sendFailureEvent();
                    }
                })
                .doOnNext(new Action1<ArrayList<String>>() {
                    @Override
                    public void call(ArrayList<String> arrayList) {
                        ga.sendSucceedEvent();
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        ga.sendStartEvent();
                    }
                });
    }

    private Observable<ArrayList<String>> informCarSold(long carId) {
        // Used only by sendSoldMsg, which applies the send limit.
        return moshinServices.informCarSold("InformCarSold", getAppVersion(), carId, currentUser.Msisdn, currentUser.Imei, currentUser.Imsi);
    }

    @Override
    public Observable<ArrayList<Car>> searchCars(int pageNum, Query argQuery) {
        final FirebaseTimingEvent ga = appContext.provideGAStatEvent("MoshinModel", "searchCars", "Call");
        Map<String, String> query = argQuery.getMap();
        query.putAll(currentUser.getMap());
        // In SHOW_MY_ADS mode, an admin calls GetAllMyCarForModerator2 and any other user calls
        // GetAllMyCar2, and only the user map is sent, so search filters are dropped. Any other
        // mode calls GetAllCar2 with filters plus user entries. IsAdmin is whatever
        // getUsrAccessLevel last set.
        return moshinServices.getAllCar(
                (argQuery.searchMode == Const.SHOW_MY_ADS) ? (currentUser.IsAdmin) ? "GetAllMyCarForModerator" + apiVersion : "GetAllMyCar" + apiVersion : "GetAllCar" + apiVersion,
                getAppVersion(),
                pageNum,
                (argQuery.searchMode == Const.SHOW_MY_ADS) ? currentUser.getMap() : query)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        ga.sendStartEvent();
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ga.sendFailureEvent();
                    }
                })
                .doOnNext(new Action1<ArrayList<Car>>() {
                    @Override
                    public void call(ArrayList<Car> cars) {
                        ga.sendSucceedEvent();
                    }
                });
    }

    @Override
    public ArrayList<? extends FieldBase> getAllModelForSearch() {
        // Reads the "Model" table, which reloadDics does not load. It must already be in the map,
        // and its elements must be Model instances for the cast below.
        ArrayList<? extends FieldBase> old_models = GetAllDics().get("Model");
        ArrayList<Model> new_models = new ArrayList<>();

        int old_len = old_models.size();
        Model model;

        for (int i = 0; i < old_len; i++) {
            model = (Model) old_models.get(i);
            // Models with a BrandCountGroup of 0 are dropped.
            if (model.BrandCountGroup != 0) //there is a car of this model in the DB
                new_models.add(model);
        }

        return new_models;
    }

    @Override
    public ArrayList<? extends FieldBase> getAllBrandForSearch() {
        // Reads the Brand list built by makeBrandModelDics, whose counts come from each brand's
        // first BrandModel row.
        ArrayList<? extends FieldBase> old_brand = GetAllDics().get(Const.BRAND);
        ArrayList<Brand> new_brand = new ArrayList<>();

        int old_len = old_brand.size();
        Brand brand;

        for (int i = 0; i < old_len; i++) {
            brand = (Brand) old_brand.get(i);
            if (brand.BrandCountGroup != 0) //there is a car of this brand in the DB
                new_brand.add(brand);
        }

        return new_brand;
    }

    @Override
    public Observable<ArrayList<TransformRule>> getAllTransform() {
        // This and the next few calls return the raw service observables, with no timing events.
        return moshinServices.getAllTransform("GetAllTransform", currentUser.Msisdn, currentUser.Imei, currentUser.Imsi);
    }

    @Override
    public Observable<ArrayList<String>> sendPhoneCall(long carId, String phoneNum) {
        return moshinServices.sendPhoneCall("PhoneCall", currentUser.Msisdn, currentUser.Imei, currentUser.Imsi, getAppVersion(), carId, phoneNum);
    }

    @Override
    public void sendSoldMsg(long argCarId, final ISendSoldMsgListener argListener) {

        // Read once before sending. Two overlapping calls both see the same count and both write
        // count + 1.
        final long sendMsgAttempts = GetPrefLong(Const.CAR_SOLD_INFORM_COUNT_PARAM);

        // Sends while the stored count is at most the limit, so counts 0 to CAR_SOLD_INFORM_LIMIT
        // allow a send: with a limit of 3 that is four sends. Above the limit nothing is sent and
        // the listener is never called.
        if (sendMsgAttempts <= Const.CAR_SOLD_INFORM_LIMIT) { //limit the number of sold notifications sent
            informCarSold(argCarId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ArrayList<String>>() {
                        @Override
                        public void onCompleted() {
                            // Only successful sends are counted; a failed send can be retried
                            // without using up the limit.
                            WritePrefLong(Const.CAR_SOLD_INFORM_COUNT_PARAM, sendMsgAttempts + 1);
                            argListener.doOnCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            argListener.doOnError();
                        }

                        @Override
                        public void onNext(ArrayList<String> strings) {

                        }
                    });

        }
    }

    @Override
    public Observable<ArrayList<String>> addNewDicElement(String argDicName, String argNewVal, String argRefVal) {
        return moshinServices.addNewDicElement("AddDic", currentUser.Msisdn, currentUser.Imei, currentUser.Imsi,
                argDicName, argNewVal, argRefVal);
    }

    @Override
    public Observable<ArrayList<String>> addAssoc(String argDicName, String argNewVal, String argRefVal, String argExistVal) {
        return moshinServices.addAssoc("AddAssoc", currentUser.Msisdn, currentUser.Imei, currentUser.Imsi,
                argDicName, argNewVal, argRefVal, argExistVal);
    }

    private Observable<ArrayList<Country>> getAllCountry() {
        // Each emitted list is also stored under COUNTRY, and initAllLocations checks for that
        // key.
        return moshinServices.getAllCountry("GetAllCountry", getAppVersion(), "0")
                .doOnNext(new Action1<ArrayList<Country>>() {
                    @Override
                    public void call(ArrayList<Country> countries) {
                        dics.put(Const.COUNTRY, countries);
                    }
                });
    }

    private Observable<ArrayList<Location>> getAllLocationByCountry(byte argCountryId){
        // The byte id is sent as a decimal string, and this name is fixed rather than built from
        // apiVersion.
        return moshinServices.getAllLocation("GetAllLocation2", getAppVersion(), String.valueOf(argCountryId));
    }

    @Override
    public void initAllLocations(final LoadListener listener) {
        // Countries are fetched once per model instance, but each call reloads every country's
        // locations.
        if (dics.containsKey(Const.COUNTRY)) //already loaded
            loadAllLocations(listener);
        else //load them
            getAllCountry()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ArrayList<Country>>() {
                        @Override
                        public void onCompleted() {
                            loadAllLocations(listener);
                        }

                        @Override
                        public void onError(Throwable e) {
                            listener.errorLoading(e);
                        }

                        @Override
                        public void onNext(ArrayList<Country> countries) {
                        }
                    });
    }

    private void loadAllLocations(final LoadListener listener) {
        // Clears the previous combined list so a reload does not append duplicates.
        dics.remove(Const.ALL_LOCATION);
        ArrayList<Country> countries = (ArrayList<Country>) dics.get(Const.COUNTRY); //TODO: Concurrency issue
        // Seeds the chain so mergeWith has a starting observable. Its single null item goes to the
        // subscriber's empty onNext.
        Observable<ArrayList<Location>> concatenatedCountries = Observable.just(null);
        for (final Country country : countries) {
            // Each country's request runs on its own thread, and observeOn runs addLocations on
            // the main thread, where appends to the shared list happen one at a time.
            concatenatedCountries = concatenatedCountries.mergeWith(getAllLocationByCountry(country.CountryId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ArrayList<Location>>() {
                    @Override
                    public void call(ArrayList<Location> locations) {
                        addLocations(locations, country.Name);
                    }
                }));
        }

        // With no countries there is nothing to subscribe to, so completion is reported
        // immediately. Otherwise completed fires after every country finishes, and the first
        // failure goes to errorLoading.
        if (countries.size() > 0)
            concatenatedCountries.subscribe(new Subscriber<ArrayList<Location>>() {
                @Override
                public void onCompleted() {
                    listener.completed();
                }

                @Override
                public void onError(Throwable e) {
                    listener.errorLoading(e);
                }

                @Override
                public void onNext(ArrayList<Location> locations) {

                }
            });
        else
            listener.completed();
    }

    /**
     * Tags each location with its country name; getLocationByCountry filters on that tag.
     */
    private void addLocations(ArrayList<Location> argLocations, String argCountry) {
        for(Location l : argLocations)
            l.Country = argCountry;

        ArrayList<Location> locations;
        // The combined list is created on the first country's result and then appended to in
        // place.
        if (dics.containsKey(Const.ALL_LOCATION))
            locations = (ArrayList<Location>) dics.get(Const.ALL_LOCATION);
        else {
            locations = new ArrayList<>();
            dics.put(Const.ALL_LOCATION, locations);
        }

        locations.addAll(argLocations);
    }

    /**
     * Linear scan in which the last matching name wins; returns 0 when no country matches.
     */
    private byte getCountryId(String argCountry) {
        byte id = 0;

        for (Country c : (ArrayList<Country>) dics.get(Const.COUNTRY))
            if (c.Name.equals(argCountry))
                id = c.CountryId;

        return id;
    }

    @Override
    public ArrayList<Location> getLocationByCountry(String argCountry) {
        // Filters the combined list by the country tag set in addLocations, so initAllLocations
        // must have completed first.
        ArrayList<? extends FieldBase> allLocations = GetAllDics().get(Const.ALL_LOCATION);
        ArrayList<Location> countryLocation = new ArrayList<>();

        for (int i = 0; i < allLocations.size(); i++) {
            Location tmpLoc = (Location) allLocations.get(i);
            if (tmpLoc.Country.equals(argCountry))
                countryLocation.add(tmpLoc);
        }

        return countryLocation;
    }


    /**
     * Callbacks for initAllLocations. completed fires once all requested countries' locations are
     * in the map; errorLoading fires on a failure of the country or location requests.
     */
    public interface LoadListener {
        public void completed();
        public void errorLoading(Throwable throwable);
    }
}
