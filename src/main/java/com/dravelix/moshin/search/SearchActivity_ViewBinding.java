package com.dravelix.moshin.search;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelix.moshin.R;

/**
 * Binds SearchActivity's views and its four button clicks; unbind may run only once.
 */
public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  private View viewMoreButton;

  private View viewClearButton;

  private View viewResultButton;

  private View viewCreateNewButton;

  public SearchActivity_ViewBinding(SearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    View view;
    target.locationSpinner = Utils.findRequiredViewAsType(source, R.id.locationSpinner, "field 'locationSpinner'", Spinner.class);
    target.brandSpinner = Utils.findRequiredViewAsType(source, R.id.brandSpinner, "field 'brandSpinner'", Spinner.class);
    target.modelSpinner = Utils.findRequiredViewAsType(source, R.id.modelSpinner, "field 'modelSpinner'", Spinner.class);
    target.yearBegSpinner = Utils.findRequiredViewAsType(source, R.id.yearBegSpinner, "field 'yearBegSpinner'", Spinner.class);
    target.yearEndSpinner = Utils.findRequiredViewAsType(source, R.id.yearEndSpinner, "field 'yearEndSpinner'", Spinner.class);
    target.transmissionSpinner = Utils.findRequiredViewAsType(source, R.id.transmissionSpinner, "field 'transmissionSpinner'", Spinner.class);
    target.volumeSpinner = Utils.findRequiredViewAsType(source, R.id.volumeSpinner, "field 'volumeSpinner'", Spinner.class);
    target.mileageBegSpinner = Utils.findRequiredViewAsType(source, R.id.mileageBegSpinner, "field 'mileageBegSpinner'", Spinner.class);
    target.mileageEndSpinner = Utils.findRequiredViewAsType(source, R.id.mileageEndSpinner, "field 'mileageEndSpinner'", Spinner.class);
    target.colorSpinner = Utils.findRequiredViewAsType(source, R.id.colorSpinner, "field 'colorSpinner'", Spinner.class);
    target.colorInteriorSpinner = Utils.findRequiredViewAsType(source, R.id.colorInteriorSpinner, "field 'colorInteriorSpinner'", Spinner.class);
    target.bodySpinner = Utils.findRequiredViewAsType(source, R.id.bodySpinner, "field 'bodySpinner'", Spinner.class);
    target.fuelSpinner = Utils.findRequiredViewAsType(source, R.id.fuelSpinner, "field 'fuelSpinner'", Spinner.class);
    target.doorSpinner = Utils.findRequiredViewAsType(source, R.id.doorSpinner, "field 'doorSpinner'", Spinner.class);
    target.seatSpinner = Utils.findRequiredViewAsType(source, R.id.seatSpinner, "field 'seatSpinner'", Spinner.class);
    target.activeSpinner = Utils.findRequiredViewAsType(source, R.id.activeSpinner, "field 'activeSpinner'", Spinner.class);
    target.accidentSpinner = Utils.findRequiredViewAsType(source, R.id.accidentSpinner, "field 'accidentSpinner'", Spinner.class);
    target.photoonlyCheckBox = Utils.findRequiredViewAsType(source, R.id.photoonlyCheckBox, "field 'photoonlyCheckBox'", SwitchCompat.class);
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.searchLayout, "field 'searchLayout'", LinearLayout.class);
    target.searchLinearLayout = Utils.findRequiredViewAsType(source, R.id.searchLinearLayout, "field 'searchLinearLayout'", LinearLayout.class);
    target.searchProgressBar = Utils.findRequiredViewAsType(source, R.id.searchProgressBar, "field 'searchProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.clearButton, "field 'clearButton' and method 'clearAllFields'");
    target.clearButton = Utils.castView(view, R.id.clearButton, "field 'clearButton'", Button.class);
    viewClearButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearAllFields();
      }
    });
    view = Utils.findRequiredView(source, R.id.resultButton, "field 'resultButton' and method 'searchResult'");
    target.resultButton = Utils.castView(view, R.id.resultButton, "field 'resultButton'", Button.class);
    viewResultButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchResult();
      }
    });
    view = Utils.findRequiredView(source, R.id.moreButton, "field 'moreButton' and method 'moreButtonToogle'");
    target.moreButton = Utils.castView(view, R.id.moreButton, "field 'moreButton'", Button.class);
    viewMoreButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moreButtonToogle();
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.createNewButton, "method 'createNewButtonClicked'");
    viewCreateNewButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createNewButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.locationSpinner = null;
    target.brandSpinner = null;
    target.modelSpinner = null;
    target.yearBegSpinner = null;
    target.yearEndSpinner = null;
    target.transmissionSpinner = null;
    target.volumeSpinner = null;
    target.mileageBegSpinner = null;
    target.mileageEndSpinner = null;
    target.colorSpinner = null;
    target.colorInteriorSpinner = null;
    target.bodySpinner = null;
    target.fuelSpinner = null;
    target.doorSpinner = null;
    target.seatSpinner = null;
    target.activeSpinner = null;
    target.accidentSpinner = null;
    target.photoonlyCheckBox = null;
    target.searchLayout = null;
    target.searchLinearLayout = null;
    target.searchProgressBar = null;
    target.clearButton = null;
    target.resultButton = null;
    target.moreButton = null;
    target.toolbar = null;

    viewClearButton.setOnClickListener(null);
    viewClearButton = null;
    viewResultButton.setOnClickListener(null);
    viewResultButton = null;
    viewMoreButton.setOnClickListener(null);
    viewMoreButton = null;
    viewCreateNewButton.setOnClickListener(null);
    viewCreateNewButton = null;
  }
}
