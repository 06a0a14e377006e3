/*
 * Binds the fragment's mRecyclerView to the view with id home_media_fragment_list, failing if it
 * is missing or of another type, and nulls the field on unbind.
 */
package com.belravel.nba.mobile.home.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

public class TriplicateMixedMediaListFragment_ViewBinding implements Unbinder {
  private TriplicateMixedMediaListFragment target;

  public TriplicateMixedMediaListFragment_ViewBinding(TriplicateMixedMediaListFragment target,
      View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.home_media_fragment_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TriplicateMixedMediaListFragment target = this.target;
    // The target is cleared by the first unbind, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
