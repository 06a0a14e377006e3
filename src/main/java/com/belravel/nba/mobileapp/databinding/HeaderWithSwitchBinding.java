/*
 * Gives typed access to the switch and the text view of the header_with_switch layout, whose root
 * must be a ConstraintLayout. inflate builds the tree, may add it to a parent, and passes it to
 * bind. bind looks up both child views and throws a NullPointerException naming the first one it
 * cannot find.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belravel.nba.mobileapp.R;

public final class HeaderWithSwitchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Switch headerSwitch;

  @NonNull
  public final TextView headerTextView;

  private HeaderWithSwitchBinding(@NonNull ConstraintLayout rootView,
      @NonNull Switch headerSwitch, @NonNull TextView headerTextView) {
    this.rootView = rootView;
    this.headerSwitch = headerSwitch;
    this.headerTextView = headerTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderWithSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderWithSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the layout's own root is returned and bound.
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.header_with_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderWithSwitchBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it holds the ID of the missing view.
    // header_switch is checked first, so it is the one reported when both views are absent.
    missingId: {
      id = R.id.header_switch;
      Switch headerSwitch = ViewBindings.findChildViewById(rootView, id);
      if (headerSwitch == null) {
        break missingId;
      }

      id = R.id.header_text_view;
      TextView headerTextView = ViewBindings.findChildViewById(rootView, id);
      if (headerTextView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout, the type
      // getRoot returns.
      return new HeaderWithSwitchBinding((ConstraintLayout) rootView, headerSwitch, headerTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
