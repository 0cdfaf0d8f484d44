/*
 * Ties a ResultDetails screen to the views of its layout. The constructor looks up each view by
 * resource id under a root view, casts it to the widget type its field expects, stores it in that
 * field of the target, and gives four of the views debounced click listeners that call methods on
 * the target. unbind undoes this by clearing every bound field of the target and removing those
 * four listeners. Bind once, after the layout is in place; unbind at most once, since a second
 * call throws IllegalStateException.
 */
package com.dravelix.moshin.search;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dravelix.moshin.R;

public class ResultDetails_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and set to null by unbind; a null value is how unbind tells that
   * bindings were already cleared.
   */
  private ResultDetails target;

  /**
   * These four fields keep the clickable views apart from the target's own fields, so unbind can
   * still detach their listeners after the target's fields are nulled.
   */
  private View viewFabCall1;

  private View viewFabCall2;

  private View viewComplainButton;

  private View viewFullScreenImg;

  public ResultDetails_ViewBinding(ResultDetails target) {
    // Searches from the window's decor view, so the target's content view must already be set;
    // otherwise the required lookups below find nothing and fail.
    this(target, target.getWindow().getDecorView());
  }

  public ResultDetails_ViewBinding(final ResultDetails target, View source) {
    this.target = target;

    View view;
    // Each lookup finds the view by id and casts it; the quoted text names the field in the error
    // raised when the view is missing or of the wrong type.
    target.resultDetailDesc = Utils.findRequiredViewAsType(source, R.id.resultDetailDescription, "field 'resultDetailDesc'", TextView.class);
    target.brandTextView = Utils.findRequiredViewAsType(source, R.id.brandTextView, "field 'brandTextView'", TextView.class);
    target.modelTextView = Utils.findRequiredViewAsType(source, R.id.modelTextView, "field 'modelTextView'", TextView.class);
    target.yearTextView = Utils.findRequiredViewAsType(source, R.id.yearTextView, "field 'yearTextView'", TextView.class);
    target.transmissionTextView = Utils.findRequiredViewAsType(source, R.id.transmissionTextView, "field 'transmissionTextView'", TextView.class);
    target.locationTextView = Utils.findRequiredViewAsType(source, R.id.locationTextView, "field 'locationTextView'", TextView.class);
    target.volumeTextView = Utils.findRequiredViewAsType(source, R.id.volumeTextView, "field 'volumeTextView'", TextView.class);
    target.mileageTextView = Utils.findRequiredViewAsType(source, R.id.mileageTextView, "field 'mileageTextView'", TextView.class);
    target.colorTextView = Utils.findRequiredViewAsType(source, R.id.colorTextView, "field 'colorTextView'", TextView.class);
    target.colorInteriorTextView = Utils.findRequiredViewAsType(source, R.id.colorInteriorTextView, "field 'colorInteriorTextView'", TextView.class);
    target.bodyTextView = Utils.findRequiredViewAsType(source, R.id.bodyTextView, "field 'bodyTextView'", TextView.class);
    target.fuelTextView = Utils.findRequiredViewAsType(source, R.id.fuelTextView, "field 'fuelTextView'", TextView.class);
    target.doorTextView = Utils.findRequiredViewAsType(source, R.id.doorTextView, "field 'doorTextView'", TextView.class);
    target.seatTextView = Utils.findRequiredViewAsType(source, R.id.seatTextView, "field 'seatTextView'", TextView.class);
    target.accidentTextView = Utils.findRequiredViewAsType(source, R.id.accidentTextView, "field 'accidentTextView'", TextView.class);
    target.priceTextView = Utils.findRequiredViewAsType(source, R.id.priceTextView, "field 'priceTextView'", TextView.class);
    target.detailsToolbar = Utils.findRequiredViewAsType(source, R.id.details_toolbar, "field 'detailsToolbar'", Toolbar.class);
    target.photosPageNumTextView = Utils.findRequiredViewAsType(source, R.id.photosPageNum, "field 'photosPageNumTextView'", TextView.class);
    target.soldImageView = Utils.findRequiredViewAsType(source, R.id.soldImageView, "field 'soldImageView'", ImageView.class);
    target.photosPager = Utils.findRequiredViewAsType(source, R.id.photosPager, "field 'photosPager'", ViewPagerFixed.class);
    // Views that also take clicks are found as a plain View first, so the same reference can be
    // cast for the field, kept for unbind and given a listener.
    view = Utils.findRequiredView(source, R.id.fab_call1, "field 'fabCall1' and method 'fabCall1Click'");
    target.fabCall1 = Utils.castView(view, R.id.fab_call1, "field 'fabCall1'", FloatingActionButton.class);
    viewFabCall1 = view;
    // The debouncing listener drops rapid repeat clicks, so one double tap does not run
    // fabCall1Click twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fabCall1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_call2, "field 'fabCall2' and method 'fabCall2Click'");
    target.fabCall2 = Utils.castView(view, R.id.fab_call2, "field 'fabCall2'", FloatingActionButton.class);
    viewFabCall2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fabCall2Click();
      }
    });
    // A click on complainButton runs sendSoldRequest, not a method named after the button.
    view = Utils.findRequiredView(source, R.id.complainButton, "field 'complainButton' and method 'sendSoldRequest'");
    target.complainButton = Utils.castView(view, R.id.complainButton, "field 'complainButton'", Button.class);
    viewComplainButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendSoldRequest();
      }
    });
    target.carDetailsLayout = Utils.findRequiredViewAsType(source, R.id.carDetailsLayout, "field 'carDetailsLayout'", FrameLayout.class);
    target.pagerLayout = Utils.findRequiredViewAsType(source, R.id.pagerLayout, "field 'pagerLayout'", FrameLayout.class);
    // A click on fullScreenImg runs toggleFullScreen on the target.
    view = Utils.findRequiredView(source, R.id.fullScreenImg, "field 'fullScreenImg' and method 'toggleFullScreen'");
    target.fullScreenImg = Utils.castView(view, R.id.fullScreenImg, "field 'fullScreenImg'", ImageView.class);
    viewFullScreenImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleFullScreen();
      }
    });
    target.fullScreenBack = Utils.findRequiredViewAsType(source, R.id.fullScreenBack, "field 'fullScreenBack'", TextView.class);
    target.resultDetailLayout = Utils.findRequiredViewAsType(source, R.id.resultDetailLayout, "field 'resultDetailLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field nulled before any clearing, so a repeated
    // unbind sees null and throws instead of clearing twice.
    ResultDetails target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the target's references to the layout's views, so they are not kept
    // alive through the target after unbinding.
    target.resultDetailDesc = null;
    target.brandTextView = null;
    target.modelTextView = null;
    target.yearTextView = null;
    target.transmissionTextView = null;
    target.locationTextView = null;
    target.volumeTextView = null;
    target.mileageTextView = null;
    target.colorTextView = null;
    target.colorInteriorTextView = null;
    target.bodyTextView = null;
    target.fuelTextView = null;
    target.doorTextView = null;
    target.seatTextView = null;
    target.accidentTextView = null;
    target.priceTextView = null;
    target.detailsToolbar = null;
    target.photosPageNumTextView = null;
    target.soldImageView = null;
    target.photosPager = null;
    target.fabCall1 = null;
    target.fabCall2 = null;
    target.complainButton = null;
    target.carDetailsLayout = null;
    target.pagerLayout = null;
    target.fullScreenImg = null;
    target.fullScreenBack = null;
    target.resultDetailLayout = null;

    // Listeners are removed through the kept references because the target's matching fields were
    // nulled above; the anonymous listeners hold the target, so leaving them attached would keep
    // it reachable from the views.
    viewFabCall1.setOnClickListener(null);
    viewFabCall1 = null;
    viewFabCall2.setOnClickListener(null);
    viewFabCall2 = null;
    viewComplainButton.setOnClickListener(null);
    viewComplainButton = null;
    viewFullScreenImg.setOnClickListener(null);
    viewFullScreenImg = null;
  }
}
