/*
 * Connects the holder's two annotated fields to their views by id and clears them again on unbind.
 * findRequiredViewAsType fails if either view is missing or of another type, and a second unbind
 * throws IllegalStateException because target is already null.
 */
package com.belravel.nba.mobile.home.recycler;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

public class HeaderWithSwitchViewHolder_ViewBinding implements Unbinder {
  private HeaderWithSwitchViewHolder target;

  public HeaderWithSwitchViewHolder_ViewBinding(HeaderWithSwitchViewHolder target, View source) {
    this.target = target;

    target.headerSwitch = Utils.findRequiredViewAsType(source, R.id.header_switch, "field 'headerSwitch'", Switch.class);
    target.headerTextView = Utils.findRequiredViewAsType(source, R.id.header_text_view, "field 'headerTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    HeaderWithSwitchViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields is what lets a repeated unbind be detected.
    this.target = null;

    target.headerSwitch = null;
    target.headerTextView = null;
  }
}
