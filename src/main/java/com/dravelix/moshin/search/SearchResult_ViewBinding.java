/*
 * Wires a SearchResult screen to its layout. The constructor finds the recycler view, linear
 * layout and floating action button by id under a root view and stores them in the target's
 * fields. It also sends debounced clicks on the button to target.fabAddNewAdClick. unbind undoes
 * all of this and may run only once.
 */
package com.dravelix.moshin.search;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dravelix.moshin.R;

public class SearchResult_ViewBinding implements Unbinder {
  private SearchResult target;

  private View viewFabAddNewAd;

  public SearchResult_ViewBinding(SearchResult target) {
    // Uses the window's decor view as the root, so the id lookups search the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public SearchResult_ViewBinding(final SearchResult target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent or the view has another type; the quoted text names the field in
    // that error.
    target.searchResultRecyclerView = Utils.findRequiredViewAsType(source, R.id.search_result_rv, "field 'searchResultRecyclerView'", RecyclerView.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.searchResultLinearLayout, "field 'linearLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.fab_add_new_ad, "field 'fabAddNew' and method 'fabAddNewAdClick'");
    target.fabAddNew = Utils.castView(view, R.id.fab_add_new_ad, "field 'fabAddNew'", FloatingActionButton.class);
    // Kept so unbind can still reach the button and drop its listener after the target's field is
    // cleared.
    viewFabAddNewAd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.fabAddNewAdClick();
      }
    });
  }

  @Override
  public void unbind() {
    SearchResult target = this.target;
    // A second call finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchResultRecyclerView = null;
    target.linearLayout = null;
    target.fabAddNew = null;

    viewFabAddNewAd.setOnClickListener(null);
    viewFabAddNewAd = null;
  }
}
