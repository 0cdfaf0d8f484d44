package com.dravelix.moshin.search;

import com.google.android.gms.ads.AdRequest;
import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter;
import com.dravelix.moshin.R;
import com.dravelix.moshin.sharedmodel.IMoshinModel;
import com.dravelix.moshin.sharedmodel.ISendSoldMsgListener;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Presenter of the ad details: photos, calls and the sold report.
 */
public class ResultDetailsPresenter extends MvpNullObjectBasePresenter<IResultDetailsView> implements IResultDetailsPresenter {

    private IMoshinModel moshinModel;

    public ResultDetailsPresenter(IResultDetailsView view, IMoshinModel moshinModel) {
        this.moshinModel = moshinModel;
        attachView(view);
    }

    @Override
    public void downloadCarPhotos(int carId) {
        moshinModel.getAllPhotoId(carId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().hideFullScreenButton();
                        getView().showMsg(R.string.error_on_loading_photos_txt);
                    }

                    @Override
                    public void onNext(ArrayList<String> ids) {
                        // All ids come as one comma-separated string, e.g. ["12,15,20"], or [""].
                        ArrayList<Integer> photoIds = new ArrayList<>();
                        for (String id : ids.get(0).split(",")) {
                            if (id.length() > 0) {
                                photoIds.add(Integer.parseInt(id));
                            }
                        }
                        if (photoIds.isEmpty()) {
                            getView().hideFullScreenButton();
                        } else {
                            getView().showCarPhotos(photoIds);
                            getView().showFullScreenButton();
                        }
                    }
                });
    }

    @Override
    public AdRequest getAdRequest() {
        return moshinModel.GetAdRequest();
    }

    @Override
    public boolean isUserAdmin() {
        return moshinModel.GetCurrUsr().IsAdmin;
    }

    @Override
    public void sendSoldMsg(long carId) {
        moshinModel.sendSoldMsg(carId, new ISendSoldMsgListener() {
            @Override
            public void doOnError() {
                getView().showMsg(R.string.error_on_sold_msg_sending_txt);
            }

            @Override
            public void doOnCompleted() {
                getView().showMsg(R.string.MessageAcceptedText);
            }
        });
    }

    @Override
    public void sendPhoneCalled(long carId, String phone) {
        // Only reports the call; the answer is not needed.
        moshinModel.sendPhoneCall(carId, phone)
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<ArrayList<String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ArrayList<String> strings) {
                    }
                });
    }
}
