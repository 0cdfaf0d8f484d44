/*
 * Connects a TransformProcess screen to its layout with ButterKnife. The constructor looks up five
 * views by id, stores them in the target's fields, and puts debouncing click listeners on two
 * buttons that forward to the target's handlers. unbind undoes this by clearing the fields and
 * listeners, and it may run only once.
 */
package com.dravelix.moshin.transform;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelix.moshin.R;

public class TransformProcess_ViewBinding implements Unbinder {
  private TransformProcess target;

  private View addNewAssocButtonView;

  private View addNewDicElementButtonView;

  public TransformProcess_ViewBinding(TransformProcess target) {
    // The window's decor view serves as the root for every id lookup.
    this(target, target.getWindow().getDecorView());
  }

  public TransformProcess_ViewBinding(final TransformProcess target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type, and the quoted text
    // names the field in that error. newValEditText is bound as a plain TextView.
    target.dicNameTextView = Utils.findRequiredViewAsType(source, R.id.dicNameTextView, "field 'dicNameTextView'", TextView.class);
    target.valTextView = Utils.findRequiredViewAsType(source, R.id.valTextView, "field 'valTextView'", TextView.class);
    target.newValEditText = Utils.findRequiredViewAsType(source, R.id.newValEditText, "field 'newValEditText'", TextView.class);
    target.valCountTextView = Utils.findRequiredViewAsType(source, R.id.valCountTextView, "field 'valCountTextView'", TextView.class);
    target.dicSpinner = Utils.findRequiredViewAsType(source, R.id.dicSpinner, "field 'dicSpinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.addNewAssocButton, "method 'addNewAssocButtonClicked'");
    addNewAssocButtonView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a fast double tap
    // does not start two model calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.addNewAssocButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.addNewDicElementButton, "method 'addNewDicElementButtonClicked'");
    addNewDicElementButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.addNewDicElementButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy keeps the target usable for nulling its fields after this.target is cleared.
    TransformProcess target = this.target;
    // A second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dicNameTextView = null;
    target.valTextView = null;
    target.newValEditText = null;
    target.valCountTextView = null;
    target.dicSpinner = null;

    // Removing the listeners stops the buttons from keeping a reference to the target.
    addNewAssocButtonView.setOnClickListener(null);
    addNewAssocButtonView = null;
    addNewDicElementButtonView.setOnClickListener(null);
    addNewDicElementButtonView = null;
  }
}
