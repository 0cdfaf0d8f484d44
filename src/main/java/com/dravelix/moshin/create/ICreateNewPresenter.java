/*
 * Declares what the create-car screen asks of its presenter: init and detach, dictionary and model
 * lookups, photo loading, building and saving a Car, feedback, and analytics through a tracker.
 */
package com.dravelix.moshin.create;

import com.dravelix.moshin.POJO.Car;
import com.dravelix.moshin.POJO.FieldBase;
import com.dravelix.moshin.sharedmodel.ITracker;

import java.util.ArrayList;
import java.util.Map;

public interface ICreateNewPresenter {

  void init();

  void detachView();

  Map<String, ArrayList<? extends FieldBase>> getAllDics();

  ArrayList getModels(String brandName);

  void loadPhotos(int carId);

  boolean userIsAdmin();

  Car createNewCar(String stringWildCard);

  void saveCar(Car car);

  void logOneEvent(String message);

  ITracker getDefaultTracker();

  void sendFeedback(Car car, String feedback);

}
