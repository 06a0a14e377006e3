/*
 * Wires the MediaRecyclerViewHolder fields to the views of one inflated row and routes
 * share-button taps to its onClickShareButton. The constructor looks each view up by id under
 * source; unbind clears those fields and the listener. It must be unbound at most once.
 */
package com.belravel.nba.mobile.home.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

public class MediaRecyclerViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind; this is what a second unbind detects.
   */
  private MediaRecyclerViewHolder target;

  /**
   * Kept only so unbind can remove the click listener it set.
   */
  private View viewShareButton;

  public MediaRecyclerViewHolder_ViewBinding(final MediaRecyclerViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView* throws if the id is missing or has the wrong type; the quoted field name
    // goes into that error message.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.media_card_title, "field 'titleTextView'", TextView.class);
    target.dateTextView = Utils.findRequiredViewAsType(source, R.id.media_card_date, "field 'dateTextView'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.media_card_image, "field 'imageView'", ImageView.class);
    target.typeOverlay = Utils.findRequiredViewAsType(source, R.id.media_card_type_overlay, "field 'typeOverlay'", ImageView.class);
    target.liveActiveView = Utils.findRequiredView(source, R.id.media_card_live_active, "field 'liveActiveView'");
    target.liveView = Utils.findRequiredView(source, R.id.media_card_live, "field 'liveView'");
    target.readOverlay = Utils.findRequiredView(source, R.id.media_card_read_overlay, "field 'readOverlay'");
    // The share button is looked up once and then cast, because the same view also gets the click
    // listener.
    view = Utils.findRequiredView(source, R.id.card_view_media_share_button, "field 'shareButton' and method 'onClickShareButton'");
    target.shareButton = Utils.castView(view, R.id.card_view_media_share_button, "field 'shareButton'", ImageView.class);
    viewShareButton = view;
    // A debouncing listener filters rapid repeated taps before calling the holder.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShareButton(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MediaRecyclerViewHolder target = this.target;
    // A second unbind throws instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled so the holder no longer references the row's views.
    target.titleTextView = null;
    target.dateTextView = null;
    target.imageView = null;
    target.typeOverlay = null;
    target.liveActiveView = null;
    target.liveView = null;
    target.readOverlay = null;
    target.shareButton = null;

    // Removing the listener drops the reference from the view back to the holder.
    viewShareButton.setOnClickListener(null);
    viewShareButton = null;
  }
}
