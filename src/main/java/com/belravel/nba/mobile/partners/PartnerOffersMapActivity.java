/*
 * Lists where one offer can be used, sorted by straight-line distance from a default point. The
 * offer arrives as a Parcelable extra and the point as two double extras, which fall back to 0, 0
 * when missing. Each location gets the offer's detail row followed by a text line with its name,
 * address and distance in kilometres.
 */
package com.belravel.nba.mobile.partners;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobile.partners.data.PartnerOffer;
import com.belravel.nba.mobile.partners.data.PartnerOfferLocation;
import com.belravel.nba.mobileapp.R;
import com.belravel.nba.mobileapp.databinding.ItemPartnerOfferMapDetailBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** The locations of one offer, nearest to the default position (the offers file's centre) first. */
public class PartnerOffersMapActivity extends YinzMenuActivity {
    public static final String OFFER_PARAM = "partners offer map activity offer";
    public static final String DEFAULT_LATITUDE_PARAM = "partners offer map activity default latitude";
    public static final String DEFAULT_LONGITUDE_PARAM = "partners offer map activity default longitude";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titlebar.setTitle(getString(R.string.offer_locations));
        // The offer extra is required; getLocations below is called on it without a null check.
        PartnerOffer offer = getIntent().getParcelableExtra(OFFER_PARAM);
        final double latitude = getIntent().getDoubleExtra(DEFAULT_LATITUDE_PARAM, 0);
        final double longitude = getIntent().getDoubleExtra(DEFAULT_LONGITUDE_PARAM, 0);

        // Sorting a copy leaves the offer's own location list in its original order.
        List<PartnerOfferLocation> locations = new ArrayList<>(offer.getLocations());
        Collections.sort(locations, new Comparator<PartnerOfferLocation>() {
            @Override
            public int compare(PartnerOfferLocation a, PartnerOfferLocation b) {
                // Ascending, so the nearest location comes first; distances are recomputed on
                // every comparison, and ties keep their input order because Collections.sort is
                // stable.
                return Float.compare(a.distanceFrom(latitude, longitude), b.distanceFrom(latitude, longitude));
            }
        });

        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (PartnerOfferLocation location : locations) {
            ItemPartnerOfferMapDetailBinding row = DataBindingUtil.inflate(getLayoutInflater(), R.layout.item_partner_offer_map_detail, rows, false);
            row.setOffer(offer);
            rows.addView(row.getRoot());
            TextView place = new TextView(this);
            // These values are raw pixels, not dp, so the indent changes with screen density.
            place.setPadding(40, 0, 8, 16);
            // distanceFrom returns metres, so dividing by 1000 gives kilometres shown to one
            // decimal: 2380 m shows as 2.4 km, with the decimal separator of the default locale.
            place.setText(String.format(Locale.getDefault(), "%s\n%s\n%.1f km", location.getName(), location.getAddress(),
                    location.distanceFrom(latitude, longitude) / 1000));
            rows.addView(place);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(rows);
        setContentView(scroll);
    }
}
