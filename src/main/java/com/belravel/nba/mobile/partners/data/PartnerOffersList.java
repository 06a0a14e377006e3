package com.belravel.nba.mobile.partners.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * An offers file: {@code <PartnerOffers Title=".." Latitude=".." Longitude=".."><Offer ..>..</Offer>..</PartnerOffers>}.
 * The latitude/longitude are the default centre of the offers' locations.
 */
public class PartnerOffersList {
    private final String title;
    private final double latitude;
    private final double longitude;
    private final List<PartnerOffer> offers = new ArrayList<>();

    public PartnerOffersList(Node node) {
        title = node.getAttributeWithName("Title");
        latitude = PartnerOfferLocation.parseDouble(node.getAttributeWithName("Latitude"));
        longitude = PartnerOfferLocation.parseDouble(node.getAttributeWithName("Longitude"));
        for (Node offerNode : node.getChildrenWithName("Offer")) {
            offers.add(new PartnerOffer(offerNode));
        }
    }

    public String getTitle() {
        return title;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Mutable: removed offers are taken out of it in place. */
    public List<PartnerOffer> getOffers() {
        return offers;
    }
}
