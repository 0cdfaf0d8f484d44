/*
 * Mosby MVP view for car details, receiving photo ids, full screen button toggles and messages by
 * resource id or text.
 */
package com.dravelix.moshin.search;

import com.hannesdorfmann.mosby3.mvp.MvpView;

import java.util.ArrayList;

public interface IResultDetailsView extends MvpView {

    void showCarPhotos(ArrayList<Integer> photoIds);

    void showFullScreenButton();

    void hideFullScreenButton();

    void showMsg(int resId);

    void showMsg(String msg);

}
