/*
 * Wraps the views of the game_stats_overview layout in one object with a typed field per view, so
 * callers avoid repeated ID lookups. Callers get an instance from inflate, which builds the view
 * tree and may add it to a parent, or from bind, which takes an existing tree. bind looks up every
 * ID under the root but checks only the views marked @NonNull, and it fails with a
 * NullPointerException naming the first one missing. The other views are stored as found, so they
 * may be null. The instance holds only final fields and no other state.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belravel.common.android.ui.ProgressSpinner;
import com.belravel.nba.mobileapp.R;

public final class GameStatsOverviewBinding implements ViewBinding {
  /**
   * The root stays typed as View, with no cast, so a root of any view type can be bound.
   */
  @NonNull
  private final View rootView;

  @Nullable
  public final RelativeLayout adFrame;

  @Nullable
  public final FrameLayout adImageFrame;

  @Nullable
  public final ImageView adView;

  @Nullable
  public final LinearLayout anvatoPlayerFrame;

  /**
   * columnOne is the first required view that bind checks, so its absence is the one reported even
   * when other required views are missing too.
   */
  @NonNull
  public final LinearLayout columnOne;

  @Nullable
  public final LinearLayout columnThree;

  @Nullable
  public final LinearLayout columnTwo;

  @NonNull
  public final FrameLayout gameFlow;

  @NonNull
  public final CardView gameFlowCard;

  @NonNull
  public final ImageView gameflowIcon;

  /**
   * Typed as plain View, so no widget-specific cast is made on it.
   */
  @NonNull
  public final View headToHead;

  @NonNull
  public final CardView injuryCard;

  @NonNull
  public final FrameLayout injuryFrame;

  @Nullable
  public final TextView overviewLeadersBtn;

  @Nullable
  public final TextView overviewPlyerstatsBtn;

  @Nullable
  public final CardView overviewPlyerstatsBtnLayout;

  @Nullable
  public final FrameLayout relatedMediaFrame;

  @NonNull
  public final FrameLayout scoreGrid;

  @NonNull
  public final FrameLayout scoringFrame;

  @NonNull
  public final FrameLayout shotTracker;

  @Nullable
  public final Button yinzMenuActivityAdButtonClose;

  @NonNull
  public final ProgressSpinner yinzMenuActivitySpinner;

  /**
   * This is the last required view checked, so a tree missing only this view still runs every
   * other lookup before failing.
   */
  @NonNull
  public final RelativeLayout yinzMenuActivitySpinnerFrame;

  private GameStatsOverviewBinding(@NonNull View rootView, @Nullable RelativeLayout adFrame,
      @Nullable FrameLayout adImageFrame, @Nullable ImageView adView,
      @Nullable LinearLayout anvatoPlayerFrame, @NonNull LinearLayout columnOne,
      @Nullable LinearLayout columnThree, @Nullable LinearLayout columnTwo,
      @NonNull FrameLayout gameFlow, @NonNull CardView gameFlowCard,
      @NonNull ImageView gameflowIcon, @NonNull View headToHead, @NonNull CardView injuryCard,
      @NonNull FrameLayout injuryFrame, @Nullable TextView overviewLeadersBtn,
      @Nullable TextView overviewPlyerstatsBtn, @Nullable CardView overviewPlyerstatsBtnLayout,
      @Nullable FrameLayout relatedMediaFrame, @NonNull FrameLayout scoreGrid,
      @NonNull FrameLayout scoringFrame, @NonNull FrameLayout shotTracker,
      @Nullable Button yinzMenuActivityAdButtonClose, @NonNull ProgressSpinner yinzMenuActivitySpinner,
      @NonNull RelativeLayout yinzMenuActivitySpinnerFrame) {
    this.rootView = rootView;
    this.adFrame = adFrame;
    this.adImageFrame = adImageFrame;
    this.adView = adView;
    this.anvatoPlayerFrame = anvatoPlayerFrame;
    this.columnOne = columnOne;
    this.columnThree = columnThree;
    this.columnTwo = columnTwo;
    this.gameFlow = gameFlow;
    this.gameFlowCard = gameFlowCard;
    this.gameflowIcon = gameflowIcon;
    this.headToHead = headToHead;
    this.injuryCard = injuryCard;
    this.injuryFrame = injuryFrame;
    this.overviewLeadersBtn = overviewLeadersBtn;
    this.overviewPlyerstatsBtn = overviewPlyerstatsBtn;
    this.overviewPlyerstatsBtnLayout = overviewPlyerstatsBtnLayout;
    this.relatedMediaFrame = relatedMediaFrame;
    this.scoreGrid = scoreGrid;
    this.scoringFrame = scoringFrame;
    this.shotTracker = shotTracker;
    this.yinzMenuActivityAdButtonClose = yinzMenuActivityAdButtonClose;
    this.yinzMenuActivitySpinner = yinzMenuActivitySpinner;
    this.yinzMenuActivitySpinnerFrame = yinzMenuActivitySpinnerFrame;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static GameStatsOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching. Per LayoutInflater, the root's layout_
    // attributes then have no parent to be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GameStatsOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and adds the root by hand, so the layout's own root
    // is returned in both cases. The parent is still passed so that its layout params can be
    // generated. attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.game_stats_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameStatsOverviewBinding bind(@NonNull View rootView) {
    // Only required views are null-checked; the others may be null.
    int id;
    // Each required lookup first stores its ID in id and then breaks out on null, so id names the
    // missing view. For example, a tree without column_one breaks at the first check with id equal
    // to R.id.column_one, and the later lookups never run.
    missingId: {
      // Optional lookups leave id unchanged, since a null result for them is never reported.
      RelativeLayout adFrame = ViewBindings.findChildViewById(rootView, R.id.ad_frame);

      FrameLayout adImageFrame = ViewBindings.findChildViewById(rootView, R.id.ad_image_frame);

      ImageView adView = ViewBindings.findChildViewById(rootView, R.id.ad_view);

      LinearLayout anvatoPlayerFrame = ViewBindings.findChildViewById(rootView, R.id.anvato_player_frame);

      id = R.id.column_one;
      LinearLayout columnOne = ViewBindings.findChildViewById(rootView, id);
      if (columnOne == null) {
        break missingId;
      }

      LinearLayout columnThree = ViewBindings.findChildViewById(rootView, R.id.column_three);

      LinearLayout columnTwo = ViewBindings.findChildViewById(rootView, R.id.column_two);

      id = R.id.game_flow;
      FrameLayout gameFlow = ViewBindings.findChildViewById(rootView, id);
      if (gameFlow == null) {
        break missingId;
      }

      id = R.id.game_flow_card;
      CardView gameFlowCard = ViewBindings.findChildViewById(rootView, id);
      if (gameFlowCard == null) {
        break missingId;
      }

      id = R.id.gameflow_icon;
      ImageView gameflowIcon = ViewBindings.findChildViewById(rootView, id);
      if (gameflowIcon == null) {
        break missingId;
      }

      id = R.id.head_to_head;
      View headToHead = ViewBindings.findChildViewById(rootView, id);
      if (headToHead == null) {
        break missingId;
      }

      id = R.id.injury_card;
      CardView injuryCard = ViewBindings.findChildViewById(rootView, id);
      if (injuryCard == null) {
        break missingId;
      }

      id = R.id.injury_frame;
      FrameLayout injuryFrame = ViewBindings.findChildViewById(rootView, id);
      if (injuryFrame == null) {
        break missingId;
      }

      TextView overviewLeadersBtn = ViewBindings.findChildViewById(rootView, R.id.overview_leaders_btn);

      TextView overviewPlyerstatsBtn = ViewBindings.findChildViewById(rootView, R.id.overview_plyerstats_btn);

      CardView overviewPlyerstatsBtnLayout = ViewBindings.findChildViewById(rootView,
          R.id.overview_plyerstats_btn_layout);

      FrameLayout relatedMediaFrame = ViewBindings.findChildViewById(rootView, R.id.related_media_frame);

      id = R.id.score_grid;
      FrameLayout scoreGrid = ViewBindings.findChildViewById(rootView, id);
      if (scoreGrid == null) {
        break missingId;
      }

      id = R.id.scoring_frame;
      FrameLayout scoringFrame = ViewBindings.findChildViewById(rootView, id);
      if (scoringFrame == null) {
        break missingId;
      }

      id = R.id.shot_tracker;
      FrameLayout shotTracker = ViewBindings.findChildViewById(rootView, id);
      if (shotTracker == null) {
        break missingId;
      }

      Button yinzMenuActivityAdButtonClose = ViewBindings.findChildViewById(rootView,
          R.id.yinz_menu_activity_ad_button_close);

      id = R.id.yinz_menu_activity_spinner;
      ProgressSpinner yinzMenuActivitySpinner = ViewBindings.findChildViewById(rootView, id);
      if (yinzMenuActivitySpinner == null) {
        break missingId;
      }

      id = R.id.yinz_menu_activity_spinner_frame;
      RelativeLayout yinzMenuActivitySpinnerFrame = ViewBindings.findChildViewById(rootView, id);
      if (yinzMenuActivitySpinnerFrame == null) {
        break missingId;
      }

      // Reached only when every checked lookup found a view. The order of the arguments must match
      // the constructor's parameters.
      return new GameStatsOverviewBinding(rootView, adFrame, adImageFrame, adView, anvatoPlayerFrame,
          columnOne, columnThree, columnTwo, gameFlow, gameFlowCard, gameflowIcon, headToHead,
          injuryCard, injuryFrame, overviewLeadersBtn, overviewPlyerstatsBtn,
          overviewPlyerstatsBtnLayout, relatedMediaFrame, scoreGrid, scoringFrame, shotTracker,
          yinzMenuActivityAdButtonClose, yinzMenuActivitySpinner, yinzMenuActivitySpinnerFrame);
    }
    // This is the full resource name, e.g. "com.belravel.nba.mobileapp:id/column_one". It throws
    // Resources.NotFoundException if the ID is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here, rather than returning a partial binding, lets callers use the @NonNull fields
    // without null checks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
