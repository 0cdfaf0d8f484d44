/*
 * Drives the screen that creates or edits a car ad: it fills a new car with the saved contact
 * phones, loads an existing ad's photos, and saves an ad through a chain of server calls. A save
 * runs in order: log copy, validation, put or update of the car, parallel upload of new photos,
 * then one call that sends photo order and deletions, and finally the screen closes. The shared
 * fields carry state between these steps: currentCar holds the server's copy of the saved ad and
 * carPhotos the photo list taken at save time. Every server call runs on a new thread and reports
 * back on the Android main thread. init loads the update policy and then the dictionaries that
 * fill the form's spinners.
 */
package com.dravelix.moshin.create;

import android.net.Uri;

import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter;
import com.dravelix.moshin.POJO.Car;
import com.dravelix.moshin.POJO.FieldBase;
import com.dravelix.moshin.POJO.ImageItem;
import com.dravelix.moshin.POJO.Model;
import com.dravelix.moshin.R;
import com.dravelix.moshin.sharedmodel.Const;
import com.dravelix.moshin.sharedmodel.IDicsLoadedListener;
import com.dravelix.moshin.sharedmodel.IMoshinModel;
import com.dravelix.moshin.sharedmodel.ITracker;
import com.dravelix.moshin.sharedmodel.IUpdatePolicyListener;
import com.dravelix.moshin.sharedmodel.RxServices;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Built on Mosby's null-object presenter, so getView() calls in late async callbacks reach a no-op
 * view after detach instead of throwing.
 */
public class CreateNewPresenter extends MvpNullObjectBasePresenter<ICreateNewView> implements ICreateNewPresenter {

    /**
     * Snapshot of the view's photo list taken in saveCar; upload callbacks index into whatever
     * list this field holds when they fire, by the position captured at request time.
     */
    private ArrayList<ImageItem> carPhotos;
    /**
     * Null until the first successful put or update; afterwards it is the car the server returned,
     * and its CarId makes later saves on this screen updates.
     */
    private Car currentCar;

    @Override
    public void detachView() {
        // Passes false as the retain-instance flag of Mosby's detachView.
        detachView(false);
    }

    private IMoshinModel moshinModel;

    @Override
    public Car createNewCar(String stringWildCard) {
        // The phones come from settings that saveContactPhones writes after a successful non-admin
        // save, so the next ad starts with the last used numbers.
        Car car = new Car(stringWildCard);
        car.Phone1 = moshinModel.getSettingString(Const.USER_CONTACT_PHONE_1);
        car.Phone2 = moshinModel.getSettingString(Const.USER_CONTACT_PHONE_2);
        return car;
    }

    @Override
    public Map<String, ArrayList<? extends FieldBase>> getAllDics() {
        return moshinModel.GetAllDics();
    }

    @Override
    public ArrayList<Model> getModels(String brandName) {
        return moshinModel.getModels(brandName);
    }

    public CreateNewPresenter(ICreateNewView view, IMoshinModel moshinModel) {
        super();
        attachView(view);
        this.moshinModel = moshinModel;
    }

    @Override
    public void loadPhotos(final int carId) {
        // The server answers with a list whose first element is a comma-separated id string;
        // "12,15" yields two STATE_OLD photos with ids 12 and 15. An empty string splits to one
        // empty element, which the length check treats as no photos.
        moshinModel.getAllPhotoId(carId).
                subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<ArrayList<String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        getView().showMsg(R.string.error_on_loading_photos_txt);
                    }

                    @Override
                    public void onNext(ArrayList<String> ids) {
                        List<String> idList = Arrays.asList(ids.get(0).split(","));
                        if (idList.get(0).length() > 0) {
                            Uri imUri;
                            URL url;
                            for (byte i = 0; i < idList.size(); i++) {
                                try {
                                    // Each photo's URL is built separately and any failure,
                                    // including a non-numeric id in parseInt, is only printed, so
                                    // one bad id skips that photo and the loop goes on.
                                    url = new URL(RxServices.serverUrl("https://carads.example/moshinservices//ClientServices.aspx?Oper=GetPhoto") +
                                            "&CarId=" + carId +
                                            "&PhotoId=" + idList.get(i) +
                                            "&PhotoType=2");
                                    imUri = Uri.parse(url.toURI().toString());
                                    getView().addCarPhoto(new ImageItem(imUri, ImageItem.STATE_OLD,
                                            Integer.parseInt(idList.get(i))));
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else
                            Timber.e("NOT ((String)ids.get(0)).length()>0");
                    }
                });
    }

    @Override
    public boolean userIsAdmin() {
        return moshinModel.GetCurrUsr().IsAdmin;
    }

    @Override
    public void logOneEvent(String eventName) {
        moshinModel.logEvent("CreateNewActivity","saveCar",eventName);
    }

    @Override
    public void saveCar(Car newCar) {
        // Copying the id of an ad saved earlier on this screen makes a retry after a failed photo
        // step update that ad instead of creating a second one.
        if(currentCar!=null) {
            newCar.CarId = currentCar.CarId;
        }
        // The log copy is sent before validation, so invalid attempts are recorded too; its
        // response is ignored.
        saveCarLog(newCar);
        logOneEvent("savecar_start");
        if (!getView().validateForm()) {
            logOneEvent("validation_failed");
            return;
        }
        // A positive CarId means the ad already exists on the server, and this flag picks both the
        // field map and the operation name.
        boolean update = newCar.CarId > 0;
        Map<String, String> carItems;
        // Admins send the admin map; others send getMap(update). The user's own fields are merged
        // in afterwards and replace any entries with the same key.
        if (moshinModel.GetCurrUsr().IsAdmin) {
            carItems = newCar.getMapAdmin();
        } else {
            carItems = newCar.getMap(update);
        }
        carItems.putAll(moshinModel.GetCurrUsr().getMap());
        // A new ad never sends the sold and moderation flags; only updates may carry them.
        if (!update) {
            carItems.remove("IsSold");
            carItems.remove("IsModerate");
        }

        // The progress total counts only new photos; with three new photos the bar has 5 steps:
        // car saved, three uploads, positions saved.
        int uploadCount = 0;
        carPhotos = getView().getPhotos();
        for (ImageItem item : carPhotos) {
            if (item.getState() == ImageItem.STATE_NEW) {
                uploadCount++;
            }
        }

        // Two extra steps: saving the ad and saving the photo positions
        getView().initUploadProgressBar(2 + uploadCount);
        getView().showUploadProgress();

        moshinModel.putCar(carItems, update ? "UpdateCar" : "PutCar").
                subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<ArrayList<Car>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The feedback dialog lets the user report the failure, which reaches
                        // sendFeedback.
                        getView().MakeToast(R.string.error_on_saving_ad_txt);
                        getView().dismissUploadProgress();
                        getView().showFeedbackDialog();
                        logOneEvent("error_on_saving");
                        e.printStackTrace();
                        Timber.e("Ошибка при сохранении объявления!", e);
                    }

                    @Override
                    public void onNext(ArrayList<Car> cars) {
                        // The first returned car becomes currentCar; uploadPhotos needs its CarId,
                        // so photos are uploaded only after this step succeeds.
                        currentCar = cars.get(0);
                        getView().incrementUploadProgress(1);
                        uploadPhotos();
                    }
                });
    }

    /**
     * Sends a log copy of the ad with photo count, app version and user fields; it always uses the
     * non-admin map and ignores both result and errors.
     */
    private void saveCarLog(Car newCar){
        Map<String,String> carItems = newCar.getMap(false);

        carItems.put("PhotoCount",String.valueOf(getView().getPhotos().size()));
        carItems.put("AppVersion",String.valueOf(moshinModel.getAppVersion()));
        carItems.putAll(moshinModel.GetCurrUsr().getMap());

        moshinModel.putCar(carItems,newCar.CarId > 0 ? "UpdateCarLog" :
                "PutCarLog").subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<ArrayList<Car>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ArrayList<Car> cars) {

                    }
                });
    }

    /**
     * For each STATE_NEW photo it builds one upload and merges them all so they run at once; the
     * merged stream's completion leads to processChangePos, and with no new photos it goes there
     * directly.
     */
    private void uploadPhotos() {
        Car newCar = currentCar;
        byte[] tempBytes;
        int pos = 0;
        Observable<ArrayList<String>> o = null;
        logOneEvent("upload_photo_start");
        for (int j = 0; j < carPhotos.size(); j++) {
            // pos counts every photo in the list, old ones included, so it is the 1-based list
            // position; for [old, new, new] the new photos go up as 2 and 3.
            pos = pos + 1;
            if (carPhotos.get(j).getState() == ImageItem.STATE_NEW) {
                // A position already set on an earlier attempt is kept, so only a photo with
                // position 0 takes its list position.
                if(carPhotos.get(j).getPosition()==0)
                {carPhotos.get(j).setPosition(pos);}
                // The photo is marked before its request so a repeated save does not send it
                // again; doOnError puts it back to STATE_NEW so a later save retries it.
                carPhotos.get(j).setState(ImageItem.STATE_INPROCESS);
                getView().notifyPhotosAdapterItemChanged(j);
                tempBytes = getView().getCompressedImage(carPhotos.get(j));
                final RequestBody filePart = RequestBody.create(MediaType.parse("multipart/form-data"), tempBytes);
                // Final copy of the index for the callbacks, which run later on the main thread.
                final int p = j;
                Observable<ArrayList<String>> current = moshinModel.uploadPhoto(newCar.CarId, pos, filePart)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                carPhotos.get(p).setState(ImageItem.STATE_NEW);
                                getView().notifyPhotosAdapterItemChanged(p);
                            }
                        })
                        .doOnNext(new Action1<ArrayList<String>>() {
                            @Override
                            public void call(ArrayList<String> strings) {
                                carPhotos.get(p).setState(ImageItem.STATE_OLD);
                                // The server returns the new photo id as the first string; storing
                                // it lets processChangePos include this photo in the order it
                                // sends.
                                carPhotos.get(p).setPhotoId(Integer.parseInt(strings.get(0)));
                                getView().notifyPhotosAdapterItemChanged(p);
                            }
                        });
                if (o == null) {
                    o = current;
                } else {
                    // Under mergeWith one failed upload ends the whole merged stream with an
                    // error, while photos whose uploads already succeeded stay STATE_OLD.
                    o = o.mergeWith(current);
                }
            }
        }
        if (o != null) {
            logOneEvent("upload_photo_call_start");
            o.subscribe(new Subscriber<ArrayList<String>>() {
                @Override
                public void onCompleted() {
                    logOneEvent("upload_photo_completed");
                    processChangePos();
                }

                @Override
                public void onError(Throwable e) {
                    getView().dismissUploadProgress();
                    getView().MakeToast(R.string.error_on_uploading_photos_txt);
                    getView().showFeedbackDialog();
                    Timber.e(e,"Ошибка при отгрузке фотографий!");
                    logOneEvent("upload_photo_call_error");
                }

                @Override
                public void onNext(ArrayList<String> strings) {
                    // Each successful upload advances the progress bar by one step.
                    getView().incrementUploadProgress(1);
                }
            });
        } else {
            logOneEvent("upload_photo_no_photos_found");
            processChangePos();
        }
    }

    /**
     * Builds two parallel comma lists, photo ids and 1-based positions, for every non-new photo in
     * view order, then adds deleted photos that had reached the server with position 0; photos 12
     * and 40 plus deleted 7 give ids "12,40,7" and positions "1,2,0".
     */
    private void processChangePos() {
        Car newCar = currentCar;
        logOneEvent("process_change_pos_start");
        StringBuilder ids = new StringBuilder();
        StringBuilder pos = new StringBuilder();
        if (getView().getPhotos() == null) {
            logOneEvent("process_change_pos_no_photos_found");
            savingFinished(newCar);
            return;
        }
        // The position is the index in the view's current list, so reordering done in the view is
        // what the server receives.
        final int carPhotosCount = getView().getPhotos().size();
        if (carPhotosCount > 0) {
            for (int i = 0; i < carPhotosCount; i++) {
                ImageItem currPhoto = getView().getPhotos().get(i);
                if (currPhoto.getState() != ImageItem.STATE_NEW) {
                    ids.append(currPhoto.getPhotoId()).append(",");
                    pos.append(i + 1).append(",");
                }
            }
            if (getView().getDeletedPhotos() != null) {
                // Deleted photos are sent with position 0
                for (ImageItem deletedPhoto : getView().getDeletedPhotos()) {
                    if (deletedPhoto.getState() != ImageItem.STATE_NEW) {
                        ids.append(deletedPhoto.getPhotoId()).append(",");
                        pos.append("0").append(",");
                    }
                }
            }

            // Any appended id ends in a comma, so the length is at least 2 here, and the trailing
            // comma is cut from both lists before sending.
            if (ids.length() > 1) {
                ids = new StringBuilder(ids.substring(0, ids.length() - 1));
                if (pos.length() > 1) {
                    pos = new StringBuilder(pos.substring(0, pos.length() - 1));
                }
                Observable<ArrayList<String>> o = moshinModel.changePhotoPosition(newCar.CarId, ids.toString(), pos.toString());
                logOneEvent("process_change_pos_call_start");
                o.subscribeOn(Schedulers.newThread()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Subscriber<ArrayList<String>>() {
                            @Override
                            public void onCompleted() {
                                logOneEvent("process_change_pos_call_completed");
                                savingFinished(newCar);
                            }

                            @Override
                            public void onError(Throwable e) {
                                getView().showMsg(R.string.error_on_saving_photo_position_txt);
                                getView().dismissUploadProgress();
                                getView().showFeedbackDialog();
                                Timber.e(e,"Ошибка при сохранении порядка фотографий!");
                                logOneEvent("process_change_pos_call_error");
                            }

                            @Override
                            public void onNext(ArrayList<String> strings) {
                                getView().incrementUploadProgress(1);
                            }
                        });
            } else {
                logOneEvent("process_change_pos_no_photo_to_upload");
                savingFinished(newCar);
            }
        } else {
            logOneEvent("process_change_pos_no_photos_found");
            savingFinished(newCar);
        }
    }

    /**
     * Non-admins get their phones stored and a message that the ad awaits moderation; then the
     * progress closes and the view finishes with the saved car.
     */
    private void savingFinished(Car car) {
        if (!moshinModel.GetCurrUsr().IsAdmin) {
            saveContactPhones();
        }
        logOneEvent("saving_finished");
        if (!userIsAdmin()) {
            getView().showMsg(R.string.wait_for_moderate_txt);
        }
        getView().dismissUploadProgress();
        getView().finishActivity(car);
    }

    private void saveContactPhones() {
        // Phone1 is stored every time, Phone2 only when it is not blank, so an empty second phone
        // keeps a previously stored one.
        moshinModel.saveSettingsString(Const.USER_CONTACT_PHONE_1, currentCar.Phone1);
        if (currentCar.Phone2.trim().length() > 0) {
            moshinModel.saveSettingsString(Const.USER_CONTACT_PHONE_2, currentCar.Phone2);
        }
    }

    @Override
    public ITracker getDefaultTracker(){
        return moshinModel.GetDefaultTracker();
    }

    @Override
    public void init() {
        // initApp reports exactly one of the policy callbacks below or an error; every outcome
        // except mustUpdate and error goes on to load dictionaries.
        moshinModel.initApp(new IUpdatePolicyListener() {
            @Override
            public void mustUpdatePolicyLoaded(String message) {
                getView().ShowMustUpdateDialog(message);
            }

            @Override
            public void readOnlyPolicyLoaded(String message) {
                // If more than 7*24*60*60*1000 = 604,800,000 has passed since the stored check
                // time, a week counted in milliseconds, a dialog is shown, otherwise only a toast;
                // in both cases the form becomes read-only.
                if(moshinModel.GetTime()-moshinModel.GetPrefLong(Const.LAST_UPDATE_POLICY_CHECK)>7*24*60*60*1000){
                    getView().ShowWorkReadOnlyDialog(message);
                }else{
                    getView().MakeToast(message);
                }
                getView().makeReadOnly();
                reloadDics();
            }

            @Override
            public void normalPolicyLoaded() {
                reloadDics();
            }

            @Override
            public void onError(Throwable e) {
                // On an init error the dictionaries are not loaded, so the spinners stay unfilled.
                getView().ShowConnectionError(R.string.init_error_txt);
                e.printStackTrace();
            }
        });
    }

    /**
     * Sends the same log copy as saveCarLog plus the user's feedback text, using the feedback
     * variant of the operation name; result and errors are ignored.
     */
    @Override
    public void sendFeedback(Car car, String feedback) {
        Map<String, String> carItems = car.getMap(false);

        carItems.put("PhotoCount", String.valueOf(getView().getPhotos().size()));
        carItems.put("AppVersion", String.valueOf(moshinModel.getAppVersion()));
        carItems.putAll(moshinModel.GetCurrUsr().getMap());
        carItems.put("UserFeedback", feedback);

        moshinModel.putCar(carItems, car.CarId> 0 ?
                "UpdateCarLogFeedback" :
                "PutCarLogFeedback").
                subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<ArrayList<Car>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ArrayList<Car> cars) {

                    }
                });
    }

    /**
     * Dictionaries are fetched only once per model; while loading, each OnNext advances the
     * loading bar, and the spinners are reattached either after completion or at once when the
     * data is already present.
     */
    public void reloadDics() {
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
                    getView().showMsg(R.string.error_on_dics_load_txt);
                }
            });
        } else {
            getView().ReattachSpinners();
        }
    }
}
