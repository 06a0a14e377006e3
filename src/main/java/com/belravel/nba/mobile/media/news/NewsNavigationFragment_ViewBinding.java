/*
 * Binds NewsNavigationFragment's two link views and routes their clicks to its handlers.
 * previous_link must exist or binding throws, while a layout without next_link leaves mNextLink
 * null with no listener attached. unbind clears the fields and listeners once and throws on a
 * second call.
 */
package com.belravel.nba.mobile.media.news;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

public class NewsNavigationFragment_ViewBinding implements Unbinder {
  private NewsNavigationFragment target;

  private View nextLinkListenerView;

  private View previousLinkListenerView;

  public NewsNavigationFragment_ViewBinding(final NewsNavigationFragment target, View source) {
    this.target = target;

    View view;
    // A plain lookup returns null instead of throwing when the id is missing.
    view = source.findViewById(R.id.next_link);
    target.mNextLink = view;
    if (view != null) {
      nextLinkListenerView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClickNext();
        }
      });
    }
    view = Utils.findRequiredView(source, R.id.previous_link, "field 'mPreviousLink' and method 'onClickPrevious'");
    target.mPreviousLink = view;
    previousLinkListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPrevious();
      }
    });
  }

  @Override
  public void unbind() {
    NewsNavigationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNextLink = null;
    target.mPreviousLink = null;

    // Guarded because the next view may never have been found.
    if (nextLinkListenerView != null) {
      nextLinkListenerView.setOnClickListener(null);
      nextLinkListenerView = null;
    }
    previousLinkListenerView.setOnClickListener(null);
    previousLinkListenerView = null;
  }
}
