/*
 * Shows the detail screen for one partner offer. The base loading activity fetches a
 * PartnerOffersList from the URL passed in the intent, and onDataAvailable picks the offer whose
 * id matches the passed offer ID. It binds that offer, loads the promo and logo images, and
 * appends action buttons to one container in fixed order: the offer's own buttons, a redeem-code
 * button, a locations button and a remove button. Remove records the ID through
 * OfferRemovalUtilHelper and closes the screen. The other buttons resolve a URL or start another
 * activity with the offer as a parcel.
 */
package com.belravel.nba.mobile.partners.util;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.loading.RxLoadingActivity;
import com.belravel.common.android.util.DateFormatter;
import com.belravel.nba.mobile.PartnerOfferCodeActivity;
import com.belravel.nba.mobile.partners.PartnerOffersMapActivity;
import com.belravel.nba.mobile.partners.data.PartnerOffer;
import com.belravel.nba.mobile.partners.data.PartnerOfferButton;
import com.belravel.nba.mobile.partners.data.PartnerOffersList;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;
import com.belravel.nba.mobileapp.databinding.ActivityPartnerOfferDetailBinding;
import com.belravel.nba.mobileapp.databinding.ItemPartnerLocationsButtonBinding;
import com.belravel.nba.mobileapp.databinding.ItemPartnerOfferButtonBinding;
import com.belravel.nba.mobileapp.databinding.ItemPartnerRemoveButtonBinding;

import java.text.ParseException;
import java.util.Locale;
import java.util.concurrent.Callable;

import rx.Observable;

public class PartnerOfferIdDetailActivity extends RxLoadingActivity<PartnerOffersList> {

    /**
     * Intent extra keys. Callers put the list URL under URL_PARAM and the int offer ID under
     * OFFER_ID_PARAM.
     */
    public static final String URL_PARAM = "partners id detail activity file param";
    public static final String OFFER_ID_PARAM = "partners id detail activity offer id";

    ActivityPartnerOfferDetailBinding mBinding;

    int offerId;
    String url;
    /**
     * Kept after loading so the locations button's click handler can read the list's default
     * latitude and longitude.
     */
    PartnerOffersList list;
    /**
     * Stays null when no offer in the loaded list has an id equal to offerId.
     */
    PartnerOffer offer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so url and offerId are already set when the
        // base class's onCreate runs. Without OFFER_ID_PARAM, offerId keeps its default of 0.
        if (getIntent().hasExtra(URL_PARAM)) {
            this.url = getIntent().getStringExtra(URL_PARAM);
        }

        if (getIntent().hasExtra(OFFER_ID_PARAM)) {
            this.offerId = getIntent().getIntExtra(OFFER_ID_PARAM, 0);
        }
        super.onCreate(savedInstanceState);

        // Inflated with the base frame as the parent for layout parameters but not attached to it.
        // The binding's root then becomes the content view.
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.activity_partner_offer_detail, super.getFrame(), false);
        setContentView(mBinding.getRoot());
    }

    @Override
    protected Observable<String> getFullUrlObservable() {
        // fromCallable reads url when the Observable is subscribed, not when this method is
        // called.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return url;
            }
        });
    }

    @Override
    protected Class getClazz() {
        // Names the result class for the base loader. It matches the PartnerOffersList type
        // parameter.
        return PartnerOffersList.class;
    }

    @Override
    protected void onDataAvailable(PartnerOffersList partnerOfferList) {
        this.list = partnerOfferList;

        if (list == null) {
            return;
        }

        // Scans every offer without breaking, so if several offers share offerId the last one
        // wins. For example, with offerId 12 and ids 5, 12, 12, the third offer is kept.
        for (PartnerOffer offer: partnerOfferList.getOffers()) {

            Log.d("OFFER_DEBUG", "offer Id = [" + offerId + "], partner offer ID = [" +  offer.getId() + "]");
            if (this.offerId == offer.getId()) {

                Log.d("OFFER_DEBUG", "onDataAvailable() called with: partnerOfferList = [" + offer.getDescription() + "]");

                this.offer = offer;
            }
        }

        if (this.offer != null) {
            mBinding.setOffer(this.offer);

            // Each image view is shown only when its URL is non-empty. Otherwise it is set to GONE
            // so it takes no space.
            if (!TextUtils.isEmpty(this.offer.getPromoImageUrl())) {
                Picasso.get().load(this.offer.getPromoImageUrl()).into(mBinding.partnerPromoImage);
                mBinding.partnerPromoImage.setVisibility(View.VISIBLE);
            } else {
                mBinding.partnerPromoImage.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(this.offer.getThumbUrl())) {
                Picasso.get().load(this.offer.getThumbUrl()).into(mBinding.partnerLogo);
                mBinding.partnerLogo.setVisibility(View.VISIBLE);
            } else {
                mBinding.partnerLogo.setVisibility(View.GONE);
            }

            // First we want to add Redemption Buttons
            for (PartnerOfferButton partnerOfferButton: offer.getButtons()) {
                // The container is made visible only when at least one button is added below. With
                // no buttons, it keeps the visibility the layout gave it.
                mBinding.partnerOfferButtonContainer.setVisibility(View.VISIBLE);

                ItemPartnerOfferButtonBinding buttonBinding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.item_partner_offer_button, mBinding.partnerOfferButtonContainer, false);

                buttonBinding.partnerOfferRedemptionButton.setText(partnerOfferButton.getTitle());
                buttonBinding.partnerOfferRedemptionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each listener captures its own partnerOfferButton, so a click resolves
                        // that button's URL.
                        YCUrlResolver.get().resolveUrl(partnerOfferButton.getYcUrl(), v.getContext());
                    }
                });

                mBinding.partnerOfferButtonContainer.addView(buttonBinding.getRoot());
            }

            // Now we want to add redeem code image button
            if (PartnerOffer.RedemptionType.Image.equals(this.offer.getRedemptionType()) && !TextUtils.isEmpty(this.offer.getCodeImageUrl())) {
                mBinding.partnerOfferButtonContainer.setVisibility(View.VISIBLE);

                ItemPartnerOfferButtonBinding buttonBinding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.item_partner_offer_button, mBinding.partnerOfferButtonContainer, false);

                buttonBinding.partnerOfferRedemptionButton.setText(R.string.redeem_this_offer);
                buttonBinding.partnerOfferRedemptionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), PartnerOfferCodeActivity.class);
                        // Startactivity parcels this extra, so the code screen receives a copy
                        // rebuilt through PartnerOffer's Parcel constructor.
                        intent.putExtra("partner offer code activity param offer", offer);

                        startActivity(intent);
                    }
                });

                mBinding.partnerOfferButtonContainer.addView(buttonBinding.getRoot());
            }

            // The locations button appears only when the offer has at least one parsed location.
            if (!this.offer.getLocations().isEmpty()) {
                mBinding.partnerOfferButtonContainer.setVisibility(View.VISIBLE);

                ItemPartnerLocationsButtonBinding buttonBinding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.item_partner_locations_button, mBinding.partnerOfferButtonContainer, false);

                buttonBinding.partnerOfferRedemptionButton.setText(R.string.offer_locations);
                buttonBinding.partnerOfferRedemptionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), PartnerOffersMapActivity.class);
                        intent.putExtra("partners offer map activity offer", offer);
                        // The map's default position comes from the loaded list, not from the
                        // offer.
                        intent.putExtra("partners offer map activity default latitude", list.getLatitude());
                        intent.putExtra("partners offer map activity default longitude", list.getLongitude());

                        startActivity(intent);
                    }
                });

                mBinding.partnerOfferButtonContainer.addView(buttonBinding.getRoot());
            }

            // The remove button is added only when the offer's ShowDelete flag was true.
            if (this.offer.isShowDelete()) {
                mBinding.partnerOfferButtonContainer.setVisibility(View.VISIBLE);

                ItemPartnerRemoveButtonBinding buttonBinding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.item_partner_remove_button, mBinding.partnerOfferButtonContainer, false);

                buttonBinding.partnerOfferRemoveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves the ID so that a later removeDeletedOffers call drops this offer,
                        // then closes the screen. OfferRemovalUtilHelper.init must already have
                        // run.
                        OfferRemovalUtilHelper.INSTANCE.removeOfferID(v.getContext(), offer.getId());

                        finish();
                    }
                });

                mBinding.partnerOfferButtonContainer.addView(buttonBinding.getRoot());
            }

            // With no end date, for example after a failed parse, the expiration text keeps
            // whatever the layout sets.
            if (this.offer.getEndDate() != null) {
                try {
                    // Formats the end date with DateFormatter.formatNumericDate. If that throws
                    // ParseException, the expiration text is left unchanged.
                    mBinding.partnerOfferExpiration.setText(String.format(Locale.getDefault(), "Offer Ends on %s", DateFormatter.formatNumericDate(this.offer.getEndDate())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        hideSpinner();
    }

    @Override
    public String getAnalyticsMinorString() {
        // The analytics tag is the requested offer ID, even when no matching offer was found, and
        // 0 when no ID was passed.
        return Integer.toString(offerId);
    }

    @Override
    public String getAnalyticsMajorString() {
        return "OFFER_DETAILS";
    }
}
