/*
 * Lists what a presenter can ask of the create-car screen, on top of Mosby's MvpView. This covers
 * messages, toasts and connection errors given as text or as a string resource id, and update and
 * read-only dialogs. It also covers access to the photo list, form validation, image compression,
 * loading and upload progress, and closing the screen with a Car.
 */
package com.dravelix.moshin.create;

import com.hannesdorfmann.mosby3.mvp.MvpView;
import com.dravelix.moshin.POJO.Car;
import com.dravelix.moshin.POJO.ImageItem;

import java.util.ArrayList;

public interface ICreateNewView extends MvpView {

  void showMsg(String msg);

  void showMsg(int resourceId);

  void MakeToast(String msg);

  void MakeToast(int resourceId);

  void ShowConnectionError(String msg);

  void ShowConnectionError(int resourceId);

  void ShowWorkReadOnlyDialog(String message);

  void ShowMustUpdateDialog(String message);

  void addCarPhoto(ImageItem image);

  void notifyPhotosAdapterItemChanged(int adapterPosition);

  ArrayList<ImageItem> getPhotos();

  ArrayList<ImageItem> getDeletedPhotos();

  boolean validateForm();

  byte[] getCompressedImage(ImageItem photo);

  void initUploadProgressBar(int maxValue);

  void finishActivity(Car car);

  void IncrementLoadingProgress();

  void ReattachSpinners();

  void ShowLoadingProgressBar();

  void DismissLoadingProgressBar();

  void makeReadOnly();

  void showUploadProgress();

  void incrementUploadProgress(int size);

  void dismissUploadProgress();

  void showFeedbackDialog();
}
