/*
 * Builds its layout in code: a vertical column with the offer's title and, below it, the offer's
 * code image, which Picasso loads from the offer's image URL.
 */
package com.belravel.nba.mobile;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobile.partners.data.PartnerOffer;
import com.belravel.nba.mobileapp.R;

/** Shows the redemption code (an image) of the offer it is given, to be shown at the partner's till. */
public class PartnerOfferCodeActivity extends YinzMenuActivity {
    public static final String OFFER_PARAM = "partner offer code activity param offer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titlebar.setTitle(getString(R.string.redeem_this_offer));
        // Read as a Parcelable extra under OFFER_PARAM.
        PartnerOffer offer = getIntent().getParcelableExtra(OFFER_PARAM);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // Padding values are pixels, so this is 32 px on every side whatever the screen density.
        content.setPadding(32, 32, 32, 32);
        TextView title = new TextView(this);
        title.setText(offer.getTitle());
        title.setTextSize(20);
        content.addView(title);
        ImageView code = new ImageView(this);
        // The image spans the full width and is 600 px tall.
        content.addView(code, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 600));
        // Picasso loads the image off the main thread and sets it on the view when it is ready.
        Picasso.get().load(offer.getCodeImageUrl()).into(code);
        setContentView(content);
    }
}
