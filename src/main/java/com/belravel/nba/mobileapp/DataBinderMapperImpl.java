/*
 * Maps Android layout resources to their data-binding classes so that inflating a bound layout
 * yields the right ViewDataBinding subclass. A layout resource id is first turned into a dense
 * local code, from 1 to 46. The single-view getDataBinder then switches on that code and checks
 * the root view's tag before building the binding. The reverse table turns a root tag string back
 * into a layout id, and the BR table names the bindable property ids. All tables are static,
 * filled once when the class loads and only read afterwards, so every mapper instance shares them.
 */
package com.belravel.nba.mobileapp;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.belravel.nba.mobileapp.databinding.ActivityOnboardingBindingImpl;
import com.belravel.nba.mobileapp.databinding.ActivityPartnerOfferCodeBindingImpl;
import com.belravel.nba.mobileapp.databinding.ActivityPartnerOfferDetailBindingImpl;
import com.belravel.nba.mobileapp.databinding.BasicPlayerHeaderViewBindingImpl;
import com.belravel.nba.mobileapp.databinding.BasicPlayerViewBindingImpl;
import com.belravel.nba.mobileapp.databinding.CardAppVersionG54BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardArticleTextSizePickerG58BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardAutoRefreshToggleG59BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardEventH1BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardEventH2BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardEventH4BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardEventH7BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaA11BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaA1BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaA27BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB12BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB13BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB14BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB15BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB16BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB17BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB18BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB19BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB1BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB20BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB23BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB24BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB2BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB4BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB6BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMediaB7BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardMessageCenterG56BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardPicksActivityG57BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardPushToggleG53BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardPushToggleG55BindingImpl;
import com.belravel.nba.mobileapp.databinding.CardStatsE8BindingImpl;
import com.belravel.nba.mobileapp.databinding.FragmentOnboardingPageBindingImpl;
import com.belravel.nba.mobileapp.databinding.ItemPartnerLocationsButtonBindingImpl;
import com.belravel.nba.mobileapp.databinding.ItemPartnerOfferButtonBindingImpl;
import com.belravel.nba.mobileapp.databinding.ItemPartnerOfferMapDetailBindingImpl;
import com.belravel.nba.mobileapp.databinding.ItemPartnerRemoveButtonBindingImpl;
import com.belravel.nba.mobileapp.databinding.ItemPartnersListBindingImpl;
import com.belravel.nba.mobileapp.databinding.LayoutSsoPersonalizationCellBindingImpl;
import com.belravel.nba.mobileapp.databinding.LayoutSsoPersonalizationSelectionBindingImpl;
import com.belravel.nba.mobileapp.databinding.LayoutSsoSignupBindingImpl;
import com.belravel.nba.mobileapp.databinding.MediaCarouselCardBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Covers only this module's layouts; collectDependencies hands back the mappers that cover layouts
 * and properties of linked libraries. Adding a layout touches five places that must agree: an
 * import, a LAYOUT_ constant, an entry in INTERNAL_LAYOUT_ID_LOOKUP, a switch case with its tag
 * string, and an entry in InnerLayoutIdLookup.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local codes run 1 to 46 with no gaps or repeats, and 0 is never used. The lookup returns 0
   * for an unknown key, so a code of 0 would be indistinguishable from "not found".
   */
  private static final int LAYOUT_ACTIVITYONBOARDING = 1;

  private static final int LAYOUT_ACTIVITYPARTNEROFFERCODE = 2;

  private static final int LAYOUT_ACTIVITYPARTNEROFFERDETAIL = 3;

  private static final int LAYOUT_BASICPLAYERHEADERVIEW = 4;

  private static final int LAYOUT_BASICPLAYERVIEW = 5;

  private static final int LAYOUT_CARDAPPVERSIONG54 = 6;

  private static final int LAYOUT_CARDARTICLETEXTSIZEPICKERG58 = 7;

  private static final int LAYOUT_CARDAUTOREFRESHTOGGLEG59 = 8;

  private static final int LAYOUT_CARDEVENTH1 = 9;

  private static final int LAYOUT_CARDEVENTH2 = 10;

  private static final int LAYOUT_CARDEVENTH4 = 11;

  private static final int LAYOUT_CARDEVENTH7 = 12;

  private static final int LAYOUT_CARDMEDIAA1 = 13;

  private static final int LAYOUT_CARDMEDIAA11 = 14;

  private static final int LAYOUT_CARDMEDIAA27 = 15;

  private static final int LAYOUT_CARDMEDIAB1 = 16;

  private static final int LAYOUT_CARDMEDIAB12 = 17;

  private static final int LAYOUT_CARDMEDIAB13 = 18;

  private static final int LAYOUT_CARDMEDIAB14 = 19;

  private static final int LAYOUT_CARDMEDIAB15 = 20;

  private static final int LAYOUT_CARDMEDIAB16 = 21;

  private static final int LAYOUT_CARDMEDIAB17 = 22;

  private static final int LAYOUT_CARDMEDIAB18 = 23;

  private static final int LAYOUT_CARDMEDIAB19 = 24;

  private static final int LAYOUT_CARDMEDIAB2 = 25;

  private static final int LAYOUT_CARDMEDIAB20 = 26;

  private static final int LAYOUT_CARDMEDIAB23 = 27;

  private static final int LAYOUT_CARDMEDIAB24 = 28;

  private static final int LAYOUT_CARDMEDIAB4 = 29;

  private static final int LAYOUT_CARDMEDIAB6 = 30;

  private static final int LAYOUT_CARDMEDIAB7 = 31;

  private static final int LAYOUT_CARDMESSAGECENTERG56 = 32;

  private static final int LAYOUT_CARDPICKSACTIVITYG57 = 33;

  private static final int LAYOUT_CARDPUSHTOGGLEG53 = 34;

  private static final int LAYOUT_CARDPUSHTOGGLEG55 = 35;

  private static final int LAYOUT_CARDSTATSE8 = 36;

  private static final int LAYOUT_FRAGMENTONBOARDINGPAGE = 37;

  private static final int LAYOUT_ITEMPARTNERLOCATIONSBUTTON = 38;

  private static final int LAYOUT_ITEMPARTNEROFFERBUTTON = 39;

  private static final int LAYOUT_ITEMPARTNEROFFERMAPDETAIL = 40;

  private static final int LAYOUT_ITEMPARTNERREMOVEBUTTON = 41;

  private static final int LAYOUT_ITEMPARTNERSLIST = 42;

  private static final int LAYOUT_LAYOUTSSOPERSONALIZATIONCELL = 43;

  private static final int LAYOUT_LAYOUTSSOPERSONALIZATIONSELECTION = 44;

  private static final int LAYOUT_LAYOUTSSOSIGNUP = 45;

  /**
   * The highest code, 46, equals the number of layouts and matches the size hint given to both
   * lookup tables.
   */
  private static final int LAYOUT_MEDIACAROUSELCARD = 46;

  /**
   * Keyed by R.layout resource id, with the local code as value. The 46 passed in is only an
   * initial capacity, so going past it grows the array rather than failing.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(46);

  static {
    // Each put pairs one resource id with its code. A second put for the same resource id would
    // overwrite the first and leave that layout's earlier code unreachable.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_onboarding, LAYOUT_ACTIVITYONBOARDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_partner_offer_code, LAYOUT_ACTIVITYPARTNEROFFERCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_partner_offer_detail, LAYOUT_ACTIVITYPARTNEROFFERDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.basic_player_header_view, LAYOUT_BASICPLAYERHEADERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.basic_player_view, LAYOUT_BASICPLAYERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_app_version_g54, LAYOUT_CARDAPPVERSIONG54);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_article_text_size_picker_g58, LAYOUT_CARDARTICLETEXTSIZEPICKERG58);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_auto_refresh_toggle_g59, LAYOUT_CARDAUTOREFRESHTOGGLEG59);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_event_h1, LAYOUT_CARDEVENTH1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_event_h2, LAYOUT_CARDEVENTH2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_event_h4, LAYOUT_CARDEVENTH4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_event_h7, LAYOUT_CARDEVENTH7);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_media_a1, LAYOUT_CARDMEDIAA1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_media_a11, LAYOUT_CARDMEDIAA11);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_media_a27, LAYOUT_CARDMEDIAA27);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_media_b1, LAYOUT_CARDMEDIAB1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_media_b12, LAYOUT_CARDMEDIAB12);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_media_b13, LAYOUT_CARDMEDIAB13);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_media_b14, LAYOUT_CARDMEDIAB14);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_media_b15, LAYOUT_CARDMEDIAB15);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_media_b16, LAYOUT_CARDMEDIAB16);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_media_b17, LAYOUT_CARDMEDIAB17);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_media_b18, LAYOUT_CARDMEDIAB18);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_media_b19, LAYOUT_CARDMEDIAB19);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_media_b2, LAYOUT_CARDMEDIAB2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_media_b20, LAYOUT_CARDMEDIAB20);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_media_b23, LAYOUT_CARDMEDIAB23);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_media_b24, LAYOUT_CARDMEDIAB24);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_media_b4, LAYOUT_CARDMEDIAB4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_media_b6, LAYOUT_CARDMEDIAB6);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_media_b7, LAYOUT_CARDMEDIAB7);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_message_center_g56, LAYOUT_CARDMESSAGECENTERG56);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_picks_activity_g57, LAYOUT_CARDPICKSACTIVITYG57);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_push_toggle_g53, LAYOUT_CARDPUSHTOGGLEG53);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_push_toggle_g55, LAYOUT_CARDPUSHTOGGLEG55);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_stats_e8, LAYOUT_CARDSTATSE8);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_onboarding_page, LAYOUT_FRAGMENTONBOARDINGPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_partner_locations_button, LAYOUT_ITEMPARTNERLOCATIONSBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_partner_offer_button, LAYOUT_ITEMPARTNEROFFERBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_partner_offer_map_detail, LAYOUT_ITEMPARTNEROFFERMAPDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_partner_remove_button, LAYOUT_ITEMPARTNERREMOVEBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_partners_list, LAYOUT_ITEMPARTNERSLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_sso_personalization_cell, LAYOUT_LAYOUTSSOPERSONALIZATIONCELL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_sso_personalization_selection, LAYOUT_LAYOUTSSOPERSONALIZATIONSELECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_sso_signup, LAYOUT_LAYOUTSSOSIGNUP);
    // The entries follow the same alphabetical order as the constants, which keeps each row easy
    // to match against its constant and its switch case.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.media_carousel_card, LAYOUT_MEDIACAROUSELCARD);
  }

  /**
   * Builds the binding for a layout whose root is a single view. It returns a new binding instance
   * on each call, returns null for layouts this mapper does not know, and throws when a known
   * layout's root tag is missing or wrong.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 when the key is absent, so an id from another module, or any
    // other unlisted id, gives 0 here instead of throwing.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only known layouts go on to the tag check; unknown ones skip straight to the final null
    // return.
    if(localizedLayoutId > 0) {
      // The root view's tag holds the layout's tag string. It is read once here and compared in
      // the chosen case.
      final Object tag = view.getTag();
      // A missing tag is reported before the switch for every known layout, with a plain
      // RuntimeException instead of the per-layout IllegalArgumentException used below.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every code from 1 to 46 has its own case, and each case either returns or throws. Falling
      // out of the switch can only happen for a code with no case, which the table never produces.
      switch(localizedLayoutId) {
        // Example: inflating R.layout.activity_onboarding gives code 1. A root tagged
        // "layout/activity_onboarding_0" yields an ActivityOnboardingBindingImpl, while a root
        // with any other non-null tag reaches the throw.
        case  LAYOUT_ACTIVITYONBOARDING: {
          // Calling equals on the literal means a tag of any type is accepted as input. A tag that
          // is not an equal String simply fails the match and never causes a ClassCastException.
          if ("layout/activity_onboarding_0".equals(tag)) {
            // The constructor receives the same component and root view this method was given.
            return new ActivityOnboardingBindingImpl(component, view);
          }
          // String concatenation puts the tag's toString() in the message, showing which tag was
          // actually found on the root.
          throw new IllegalArgumentException("The tag for activity_onboarding is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPARTNEROFFERCODE: {
          if ("layout/activity_partner_offer_code_0".equals(tag)) {
            return new ActivityPartnerOfferCodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_partner_offer_code is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPARTNEROFFERDETAIL: {
          if ("layout/activity_partner_offer_detail_0".equals(tag)) {
            return new ActivityPartnerOfferDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_partner_offer_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_BASICPLAYERHEADERVIEW: {
          if ("layout/basic_player_header_view_0".equals(tag)) {
            return new BasicPlayerHeaderViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for basic_player_header_view is invalid. Received: " + tag);
        }
        case  LAYOUT_BASICPLAYERVIEW: {
          if ("layout/basic_player_view_0".equals(tag)) {
            return new BasicPlayerViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for basic_player_view is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDAPPVERSIONG54: {
          if ("layout/card_app_version_g54_0".equals(tag)) {
            return new CardAppVersionG54BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_app_version_g54 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDARTICLETEXTSIZEPICKERG58: {
          if ("layout/card_article_text_size_picker_g58_0".equals(tag)) {
            return new CardArticleTextSizePickerG58BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_article_text_size_picker_g58 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDAUTOREFRESHTOGGLEG59: {
          if ("layout/card_auto_refresh_toggle_g59_0".equals(tag)) {
            return new CardAutoRefreshToggleG59BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_auto_refresh_toggle_g59 is invalid. Received: " + tag);
        }
        // The event cards follow the same pattern. For example, R.layout.card_event_h1 maps to
        // code 9, and only the tag "layout/card_event_h1_0" gives a CardEventH1BindingImpl.
        case  LAYOUT_CARDEVENTH1: {
          if ("layout/card_event_h1_0".equals(tag)) {
            return new CardEventH1BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_event_h1 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDEVENTH2: {
          if ("layout/card_event_h2_0".equals(tag)) {
            return new CardEventH2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_event_h2 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDEVENTH4: {
          if ("layout/card_event_h4_0".equals(tag)) {
            return new CardEventH4BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_event_h4 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDEVENTH7: {
          if ("layout/card_event_h7_0".equals(tag)) {
            return new CardEventH7BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_event_h7 is invalid. Received: " + tag);
        }
        // Codes follow string order, not numeric order, which is why a1 (13) is followed by a11
        // (14) and then a27 (15).
        case  LAYOUT_CARDMEDIAA1: {
          if ("layout/card_media_a1_0".equals(tag)) {
            return new CardMediaA1BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_a1 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAA11: {
          if ("layout/card_media_a11_0".equals(tag)) {
            return new CardMediaA11BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_a11 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAA27: {
          if ("layout/card_media_a27_0".equals(tag)) {
            return new CardMediaA27BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_a27 is invalid. Received: " + tag);
        }
        // From here the b-series media cards take codes 16 to 31 in the same string order.
        case  LAYOUT_CARDMEDIAB1: {
          if ("layout/card_media_b1_0".equals(tag)) {
            return new CardMediaB1BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b1 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB12: {
          if ("layout/card_media_b12_0".equals(tag)) {
            return new CardMediaB12BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b12 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB13: {
          if ("layout/card_media_b13_0".equals(tag)) {
            return new CardMediaB13BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b13 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB14: {
          if ("layout/card_media_b14_0".equals(tag)) {
            return new CardMediaB14BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b14 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB15: {
          if ("layout/card_media_b15_0".equals(tag)) {
            return new CardMediaB15BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b15 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB16: {
          if ("layout/card_media_b16_0".equals(tag)) {
            return new CardMediaB16BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b16 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB17: {
          if ("layout/card_media_b17_0".equals(tag)) {
            return new CardMediaB17BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b17 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB18: {
          if ("layout/card_media_b18_0".equals(tag)) {
            return new CardMediaB18BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b18 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB19: {
          if ("layout/card_media_b19_0".equals(tag)) {
            return new CardMediaB19BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b19 is invalid. Received: " + tag);
        }
        // card_media_b2 gets code 25, after b19 (24), because "b2" sorts after "b19" as a string.
        // Inserting a new layout mid-list would shift the later codes, which are private to this
        // class.
        case  LAYOUT_CARDMEDIAB2: {
          if ("layout/card_media_b2_0".equals(tag)) {
            return new CardMediaB2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b2 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB20: {
          if ("layout/card_media_b20_0".equals(tag)) {
            return new CardMediaB20BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b20 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB23: {
          if ("layout/card_media_b23_0".equals(tag)) {
            return new CardMediaB23BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b23 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB24: {
          if ("layout/card_media_b24_0".equals(tag)) {
            return new CardMediaB24BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b24 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB4: {
          if ("layout/card_media_b4_0".equals(tag)) {
            return new CardMediaB4BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b4 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB6: {
          if ("layout/card_media_b6_0".equals(tag)) {
            return new CardMediaB6BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b6 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMEDIAB7: {
          if ("layout/card_media_b7_0".equals(tag)) {
            return new CardMediaB7BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_media_b7 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDMESSAGECENTERG56: {
          if ("layout/card_message_center_g56_0".equals(tag)) {
            return new CardMessageCenterG56BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_message_center_g56 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDPICKSACTIVITYG57: {
          if ("layout/card_picks_activity_g57_0".equals(tag)) {
            return new CardPicksActivityG57BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_picks_activity_g57 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDPUSHTOGGLEG53: {
          if ("layout/card_push_toggle_g53_0".equals(tag)) {
            return new CardPushToggleG53BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_push_toggle_g53 is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDPUSHTOGGLEG55: {
          if ("layout/card_push_toggle_g55_0".equals(tag)) {
            return new CardPushToggleG55BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_push_toggle_g55 is invalid. Received: " + tag);
        }
        // The stats card is a single layout: code 36 is checked only against
        // "layout/card_stats_e8_0".
        case  LAYOUT_CARDSTATSE8: {
          if ("layout/card_stats_e8_0".equals(tag)) {
            return new CardStatsE8BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_stats_e8 is invalid. Received: " + tag);
        }
        // The onboarding page layout (code 37) is separate from the onboarding activity layout
        // (code 1). Each has its own tag string and binding class.
        case  LAYOUT_FRAGMENTONBOARDINGPAGE: {
          if ("layout/fragment_onboarding_page_0".equals(tag)) {
            return new FragmentOnboardingPageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding_page is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPARTNERLOCATIONSBUTTON: {
          if ("layout/item_partner_locations_button_0".equals(tag)) {
            return new ItemPartnerLocationsButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_partner_locations_button is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPARTNEROFFERBUTTON: {
          if ("layout/item_partner_offer_button_0".equals(tag)) {
            return new ItemPartnerOfferButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_partner_offer_button is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPARTNEROFFERMAPDETAIL: {
          if ("layout/item_partner_offer_map_detail_0".equals(tag)) {
            return new ItemPartnerOfferMapDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_partner_offer_map_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPARTNERREMOVEBUTTON: {
          if ("layout/item_partner_remove_button_0".equals(tag)) {
            return new ItemPartnerRemoveButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_partner_remove_button is invalid. Received: " + tag);
        }
        // The partner item layouts take codes 38 to 42. Note that item_partners_list is spelled
        // with "partners", and its tag must match that spelling exactly.
        case  LAYOUT_ITEMPARTNERSLIST: {
          if ("layout/item_partners_list_0".equals(tag)) {
            return new ItemPartnersListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_partners_list is invalid. Received: " + tag);
        }
        // The three layout_sso layouts (codes 43 to 45) keep the "layout_" prefix of their
        // resource names inside the tag, as in "layout/layout_sso_personalization_cell_0".
        case  LAYOUT_LAYOUTSSOPERSONALIZATIONCELL: {
          if ("layout/layout_sso_personalization_cell_0".equals(tag)) {
            return new LayoutSsoPersonalizationCellBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_sso_personalization_cell is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSSOPERSONALIZATIONSELECTION: {
          if ("layout/layout_sso_personalization_selection_0".equals(tag)) {
            return new LayoutSsoPersonalizationSelectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_sso_personalization_selection is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSSOSIGNUP: {
          if ("layout/layout_sso_signup_0".equals(tag)) {
            return new LayoutSsoSignupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_sso_signup is invalid. Received: " + tag);
        }
        // The last case, code 46, matches the last constant and the last table entry.
        case  LAYOUT_MEDIACAROUSELCARD: {
          if ("layout/media_carousel_card_0".equals(tag)) {
            return new MediaCarouselCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for media_carousel_card is invalid. Received: " + tag);
        }
      }
    }
    // Null tells the caller that this mapper has no binding for the given layout id.
    return null;
  }

  /**
   * The variant for a layout whose inflated root is an array of views. Only the first view's tag
   * is examined.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before the lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    // The same lookup rule as the single-view method: 0 means the layout is unknown.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // For a known layout, the first root view must carry a tag, or a RuntimeException is thrown
      // just as in the single-view method.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // For every layout in this table, including known ones whose first view has a tag, the method
    // ends here and returns null.
    return null;
  }

  /**
   * The reverse of the tag check in getDataBinder: it turns a root tag string such as
   * "layout/card_stats_e8_0" back into R.layout.card_stats_e8.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 without touching the map.
    if (tag == null) {
      return 0;
    }
    // The lookup is an exact string match, so a tag differing only in case or suffix, such as "_1"
    // instead of "_0", is treated as unknown.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The Integer is unboxed only when it is present, so an unknown tag returns 0 rather than
    // throwing a NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Gives the property name for a local bindable id. For example, 5 returns "player" and 0 returns
   * "_all".
   */
  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id not in the table, so any id outside 0 to 8 gives
    // null.
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Lists the mappers for layouts and properties that live outside this module. A new list and new
   * mapper instances are created on every call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 3 matches the three mappers added below and is only a size hint.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    // The androidx base adapters mapper is added first, and the two library mappers after it. Each
    // mapper instance holds no state of its own; the tables it reads are static.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.dranotix.pres.sdk.v1.DataBinderMapperImpl());
    result.add(new com.belravel.customtabs.customtabtypes.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the names of the bindable property ids, loaded lazily the first time convertBrIdToString
   * touches sKeys, as a static nested class is initialised only on first use.
   */
  private static class InnerBrLookup {
    /**
     * Keyed by local property id, 0 to 8, with the property name as value. The 9 is the initial
     * capacity and equals the number of entries.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(9);

    static {
      // Id 0 is reserved for "_all", the name used for the id that stands for every property at
      // once. The named properties start at 1.
      sKeys.put(0, "_all");
      sKeys.put(1, "customTab");
      sKeys.put(2, "item");
      sKeys.put(3, "offer");
      sKeys.put(4, "page");
      sKeys.put(5, "player");
      sKeys.put(6, "slide");
      sKeys.put(7, "style");
      // Names appear in alphabetical order with ids assigned 1 to 8 in that order, so "tab" is
      // last at 8.
      sKeys.put(8, "tab");
    }
  }

  /**
   * Holds the tag-to-layout table, initialised on the first getLayoutId call rather than when the
   * outer class loads.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Keys are the same tag strings the switch in getDataBinder compares against, and values are
     * R.layout ids. The capacity of 46 matches the entry count.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(46);

    static {
      // Each key is "layout/" plus the resource name plus "_0", the same string a matching root
      // view carries as its tag. Every key here must equal the literal in its switch case, or a
      // layout found through getLayoutId would fail the tag check in getDataBinder.
      sKeys.put("layout/activity_onboarding_0", R.layout.activity_onboarding);
      sKeys.put("layout/activity_partner_offer_code_0", R.layout.activity_partner_offer_code);
      sKeys.put("layout/activity_partner_offer_detail_0", R.layout.activity_partner_offer_detail);
      sKeys.put("layout/basic_player_header_view_0", R.layout.basic_player_header_view);
      sKeys.put("layout/basic_player_view_0", R.layout.basic_player_view);
      sKeys.put("layout/card_app_version_g54_0", R.layout.card_app_version_g54);
      sKeys.put("layout/card_article_text_size_picker_g58_0", R.layout.card_article_text_size_picker_g58);
      sKeys.put("layout/card_auto_refresh_toggle_g59_0", R.layout.card_auto_refresh_toggle_g59);
      sKeys.put("layout/card_event_h1_0", R.layout.card_event_h1);
      sKeys.put("layout/card_event_h2_0", R.layout.card_event_h2);
      sKeys.put("layout/card_event_h4_0", R.layout.card_event_h4);
      sKeys.put("layout/card_event_h7_0", R.layout.card_event_h7);
      sKeys.put("layout/card_media_a1_0", R.layout.card_media_a1);
      sKeys.put("layout/card_media_a11_0", R.layout.card_media_a11);
      sKeys.put("layout/card_media_a27_0", R.layout.card_media_a27);
      sKeys.put("layout/card_media_b1_0", R.layout.card_media_b1);
      sKeys.put("layout/card_media_b12_0", R.layout.card_media_b12);
      sKeys.put("layout/card_media_b13_0", R.layout.card_media_b13);
      sKeys.put("layout/card_media_b14_0", R.layout.card_media_b14);
      sKeys.put("layout/card_media_b15_0", R.layout.card_media_b15);
      sKeys.put("layout/card_media_b16_0", R.layout.card_media_b16);
      sKeys.put("layout/card_media_b17_0", R.layout.card_media_b17);
      sKeys.put("layout/card_media_b18_0", R.layout.card_media_b18);
      sKeys.put("layout/card_media_b19_0", R.layout.card_media_b19);
      sKeys.put("layout/card_media_b2_0", R.layout.card_media_b2);
      sKeys.put("layout/card_media_b20_0", R.layout.card_media_b20);
      sKeys.put("layout/card_media_b23_0", R.layout.card_media_b23);
      sKeys.put("layout/card_media_b24_0", R.layout.card_media_b24);
      sKeys.put("layout/card_media_b4_0", R.layout.card_media_b4);
      sKeys.put("layout/card_media_b6_0", R.layout.card_media_b6);
      sKeys.put("layout/card_media_b7_0", R.layout.card_media_b7);
      sKeys.put("layout/card_message_center_g56_0", R.layout.card_message_center_g56);
      sKeys.put("layout/card_picks_activity_g57_0", R.layout.card_picks_activity_g57);
      sKeys.put("layout/card_push_toggle_g53_0", R.layout.card_push_toggle_g53);
      sKeys.put("layout/card_push_toggle_g55_0", R.layout.card_push_toggle_g55);
      sKeys.put("layout/card_stats_e8_0", R.layout.card_stats_e8);
      sKeys.put("layout/fragment_onboarding_page_0", R.layout.fragment_onboarding_page);
      sKeys.put("layout/item_partner_locations_button_0", R.layout.item_partner_locations_button);
      sKeys.put("layout/item_partner_offer_button_0", R.layout.item_partner_offer_button);
      sKeys.put("layout/item_partner_offer_map_detail_0", R.layout.item_partner_offer_map_detail);
      sKeys.put("layout/item_partner_remove_button_0", R.layout.item_partner_remove_button);
      sKeys.put("layout/item_partners_list_0", R.layout.item_partners_list);
      sKeys.put("layout/layout_sso_personalization_cell_0", R.layout.layout_sso_personalization_cell);
      sKeys.put("layout/layout_sso_personalization_selection_0", R.layout.layout_sso_personalization_selection);
      sKeys.put("layout/layout_sso_signup_0", R.layout.layout_sso_signup);
      // The last entry closes the set of 46; every R.layout id in INTERNAL_LAYOUT_ID_LOOKUP
      // appears exactly once as a value here.
      sKeys.put("layout/media_carousel_card_0", R.layout.media_carousel_card);
    }
  }
}
