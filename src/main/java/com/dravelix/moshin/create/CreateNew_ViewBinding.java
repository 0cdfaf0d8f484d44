/*
 * Connects a CreateNew screen to its layout. The constructor finds each widget by resource id and
 * stores it in the matching field of the target. It also attaches click handlers that send the
 * pick-photo, take-photo and save buttons to the target's methods. unbind reverses this: it nulls
 * every field and removes the three listeners. The held target reference shows whether the
 * bindings are still live, so an instance can be unbound only once.
 */
package com.dravelix.moshin.create;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelix.moshin.R;

/**
 * Implements ButterKnife's Unbinder, so the owning screen can release its view references by
 * calling unbind.
 */
public class CreateNew_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null means the bindings were already released.
   */
  private CreateNew target;

  /**
   * The three clickable views are kept here, apart from the target's fields, so unbind can still
   * detach their listeners after those fields are nulled.
   */
  private View pickPhotoView;

  private View takePhotoView;

  private View saveView;

  /**
   * Searches from the activity window's decor view, so the activity must already have its content
   * view set or the required lookups below throw.
   */
  public CreateNew_ViewBinding(CreateNew target) {
    this(target, target.getWindow().getDecorView());
  }

  public CreateNew_ViewBinding(final CreateNew target, View source) {
    this.target = target;

    // Each required lookup throws IllegalStateException naming the field if the id is missing from
    // the layout or the view has another type. A layout change that drops or retypes a widget
    // therefore fails at bind time.
    target.brandSpinner = Utils.findRequiredViewAsType(source, R.id.brandSpinner, "field 'brandSpinner'", Spinner.class);
    target.modelSpinner = Utils.findRequiredViewAsType(source, R.id.modelSpinner, "field 'modelSpinner'", Spinner.class);
    target.phone1EditText = Utils.findRequiredViewAsType(source, R.id.phone1EditText, "field 'phone1EditText'", EditText.class);
    target.priceEditText = Utils.findRequiredViewAsType(source, R.id.priceEditText, "field 'priceEditText'", EditText.class);
    // Views with a click handler are fetched as plain View and then cast, because the same view is
    // both stored in the target field and kept for listener removal.
    View view = Utils.findRequiredView(source, R.id.pickPhotoButton, "field 'pickPhotoButton' and method 'pickPhotoClicked'");
    target.pickPhotoButton = Utils.castView(view, R.id.pickPhotoButton, "field 'pickPhotoButton'", ImageView.class);
    pickPhotoView = view;
    // The debouncing listener ignores further clicks until its re-enable, posted to the main
    // thread, runs. A quick double tap therefore calls pickPhotoClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pickPhotoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.takePhotoButton, "field 'takePhotoButton' and method 'takePhotoClicked'");
    target.takePhotoButton = Utils.castView(view, R.id.takePhotoButton, "field 'takePhotoButton'", ImageView.class);
    takePhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePhotoClicked();
      }
    });
    target.carThumbs = Utils.findRequiredViewAsType(source, R.id.carThumbs, "field 'carThumbs'", RecyclerView.class);
    target.yearSpinner = Utils.findRequiredViewAsType(source, R.id.yearSpinner, "field 'yearSpinner'", Spinner.class);
    target.fuelSpinner = Utils.findRequiredViewAsType(source, R.id.fuelSpinner, "field 'fuelSpinner'", Spinner.class);
    target.transmissionSpinner = Utils.findRequiredViewAsType(source, R.id.transmissionSpinner, "field 'transmissionSpinner'", Spinner.class);
    target.descEditText = Utils.findRequiredViewAsType(source, R.id.descEditText, "field 'descEditText'", EditText.class);
    target.phone2EditText = Utils.findRequiredViewAsType(source, R.id.phone2EditText, "field 'phone2EditText'", EditText.class);
    target.volumeSpinner = Utils.findRequiredViewAsType(source, R.id.volumeSpinner, "field 'volumeSpinner'", Spinner.class);
    target.colorSpinner = Utils.findRequiredViewAsType(source, R.id.colorSpinner, "field 'colorSpinner'", Spinner.class);
    target.colorInteriorSpinner = Utils.findRequiredViewAsType(source, R.id.colorInteriorSpinner, "field 'colorInteriorSpinner'", Spinner.class);
    target.mileageSpinner = Utils.findRequiredViewAsType(source, R.id.mileageSpinner, "field 'mileageSpinner'", Spinner.class);
    target.locationSpinner = Utils.findRequiredViewAsType(source, R.id.locationSpinner, "field 'locationSpinner'", Spinner.class);
    target.doorSpinner = Utils.findRequiredViewAsType(source, R.id.doorSpinner, "field 'doorSpinner'", Spinner.class);
    target.seatSpinner = Utils.findRequiredViewAsType(source, R.id.seatSpinner, "field 'seatSpinner'", Spinner.class);
    target.bodySpinner = Utils.findRequiredViewAsType(source, R.id.bodySpinner, "field 'bodySpinner'", Spinner.class);
    target.accidentCheckBox = Utils.findRequiredViewAsType(source, R.id.accidentCheckBox, "field 'accidentCheckBox'", CheckBox.class);
    target.isSoldCheckBox = Utils.findRequiredViewAsType(source, R.id.isSoldCheckBox, "field 'isSoldCheckBox'", CheckBox.class);
    target.isModerateCheckBox = Utils.findRequiredViewAsType(source, R.id.isModerateCheckBox, "field 'isModerateCheckBox'", CheckBox.class);
    target.createNewLayout = Utils.findRequiredViewAsType(source, R.id.createNewLayout, "field 'createNewLayout'", LinearLayout.class);
    target.priceTextView = Utils.findRequiredViewAsType(source, R.id.priceTextView, "field 'priceTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.saveButton, "field 'saveButton' and method 'saveCar'");
    target.saveButton = Utils.castView(view, R.id.saveButton, "field 'saveButton'", Button.class);
    saveView = view;
    // Same debouncing as the photo buttons, so a double tap calls saveCar only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveCar();
      }
    });
  }

  @Override
  public void unbind() {
    CreateNew target = this.target;
    // Copies the target to a local before clearing the field, so a second unbind finds null and
    // throws instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.brandSpinner = null;
    target.modelSpinner = null;
    target.phone1EditText = null;
    target.priceEditText = null;
    target.pickPhotoButton = null;
    target.takePhotoButton = null;
    target.carThumbs = null;
    target.yearSpinner = null;
    target.fuelSpinner = null;
    target.transmissionSpinner = null;
    target.descEditText = null;
    target.phone2EditText = null;
    target.volumeSpinner = null;
    target.colorSpinner = null;
    target.colorInteriorSpinner = null;
    target.mileageSpinner = null;
    target.locationSpinner = null;
    target.doorSpinner = null;
    target.seatSpinner = null;
    target.bodySpinner = null;
    target.accidentCheckBox = null;
    target.isSoldCheckBox = null;
    target.isModerateCheckBox = null;
    target.createNewLayout = null;
    target.priceTextView = null;
    target.saveButton = null;

    // Each anonymous listener captures the target. Leaving the listeners on the views would keep
    // the activity reachable from the view tree.
    pickPhotoView.setOnClickListener(null);
    pickPhotoView = null;
    takePhotoView.setOnClickListener(null);
    takePhotoView = null;
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
