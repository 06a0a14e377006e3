/*
 * Loads one offers file through RxLoadingActivity, using the file URL straight from the launch
 * intent, and lists its offers in a scroll view built in code. onDataAvailable picks the title and
 * draws the list, and onResume draws it again from the kept list so that offers removed in the
 * meantime drop out. Each row shows the offer's logo and end date when present, and a tap opens
 * the detail screen with the same file URL and the offer's id.
 */
package com.belravel.nba.mobile.partners;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.databinding.DataBindingUtil;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.loading.RxLoadingActivity;
import com.belravel.common.android.util.DateFormatter;
import com.belravel.nba.mobile.partners.data.PartnerOffer;
import com.belravel.nba.mobile.partners.data.PartnerOffersList;
import com.belravel.nba.mobile.partners.util.OfferRemovalUtilHelper;
import com.belravel.nba.mobile.partners.util.PartnerOfferIdDetailActivity;
import com.belravel.nba.mobileapp.R;
import com.belravel.nba.mobileapp.databinding.ItemPartnersListBinding;

import java.text.ParseException;
import java.util.Locale;

import rx.Observable;

/**
 * The offers of one offers file, less the ones the user removed; a tap opens the offer's detail.
 * The title comes from the link, else from the file.
 */
public class PartnerOffersListActivity extends RxLoadingActivity<PartnerOffersList> {
    /**
     * TITLE_PARAM may be absent; FILE_PARAM is the full URL that is loaded and also passed on to
     * the detail screen.
     */
    public static final String TITLE_PARAM = "partners list activity title param";
    public static final String FILE_PARAM = "partners list activity file param";

    private PartnerOffersList list;

    @Override
    protected Observable<String> getFullUrlObservable() {
        return Observable.just(getIntent().getStringExtra(FILE_PARAM));
    }

    @Override
    protected Class getClazz() {
        return PartnerOffersList.class;
    }

    @Override
    protected void onDataAvailable(PartnerOffersList offersList) {
        hideSpinner();
        list = offersList;
        // After a failed load, list stays null, so onResume draws nothing either.
        if (list == null) {
            return;
        }
        String title = getIntent().getStringExtra(TITLE_PARAM);
        // Title order: the intent's title, then the file's Title attribute, then the default
        // string. An empty string counts as missing at each step.
        titlebar.setTitle(!TextUtils.isEmpty(title) ? title : !TextUtils.isEmpty(list.getTitle()) ? list.getTitle() : getString(R.string.partner_offers_title));
        showOffers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An offer removed on its detail screen leaves the list on return.
        if (list != null) {
            // onResume also runs on first start, before the data arrives; list is null then, so
            // this call is skipped.
            showOffers();
        }
    }

    private void showOffers() {
        // Removal works on the shared list in place, so the loop below walks the shortened list.
        OfferRemovalUtilHelper.INSTANCE.removeDeletedOffers(list);
        // A fresh view tree is built on each call, and setContentView replaces the old one, so
        // repeated calls never duplicate rows.
        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (final PartnerOffer offer : list.getOffers()) {
            ItemPartnersListBinding row = DataBindingUtil.inflate(getLayoutInflater(), R.layout.item_partners_list, rows, false);
            row.setOffer(offer);
            // With no thumbnail URL, the logo view keeps what the layout gives it.
            if (!TextUtils.isEmpty(offer.getThumbUrl())) {
                Picasso.get().load(offer.getThumbUrl()).into(row.partnerLogo);
            }
            if (offer.getEndDate() != null) {
                // If the end date cannot be parsed, the trace is printed and the row simply has no
                // expiry text.
                try {
                    row.partnerOfferExpiration.setText(String.format(Locale.getDefault(), "Offer Ends on %s", DateFormatter.formatNumericDate(offer.getEndDate())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            row.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen gets the file URL and the offer id, not the offer object.
                    startActivity(new Intent(v.getContext(), PartnerOfferIdDetailActivity.class)
                            .putExtra(PartnerOfferIdDetailActivity.URL_PARAM, getIntent().getStringExtra(FILE_PARAM))
                            .putExtra(PartnerOfferIdDetailActivity.OFFER_ID_PARAM, offer.getId()));
                }
            });
            rows.addView(row.getRoot());
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(rows);
        setContentView(scroll);
    }

    @Override
    public String getAnalyticsMajorString() {
        return "OFFERS";
    }
}
