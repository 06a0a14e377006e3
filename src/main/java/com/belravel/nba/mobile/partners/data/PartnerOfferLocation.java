/*
 * One place an offer applies: name and address come from child elements and coordinates from
 * attributes, and all four travel through a Parcel in a fixed order. distanceFrom gives metres
 * through Location.distanceBetween. parseDouble is shared with PartnerOffersList for its centre
 * coordinates.
 */
package com.belravel.nba.mobile.partners.data;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.belravel.common.android.xml.Node;

/** A place where an offer can be used: {@code <Location Latitude=".." Longitude=".."><Name>..</Name><Address>..</Address></Location>}. */
public class PartnerOfferLocation implements Parcelable {
    private final String name;
    private final String address;
    private final double latitude;
    private final double longitude;

    PartnerOfferLocation(Node node) {
        name = node.getTextForChild("Name");
        address = node.getTextForChild("Address");
        latitude = parseDouble(node.getAttributeWithName("Latitude"));
        longitude = parseDouble(node.getAttributeWithName("Longitude"));
    }

    private PartnerOfferLocation(Parcel in) {
        name = in.readString();
        address = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    /**
     * Any RuntimeException from parsing yields 0, whether a NumberFormatException for unreadable
     * text or a NullPointerException for a missing attribute. A missing or bad coordinate
     * therefore reads as 0.
     */
    static double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /** Distance in metres from the given point. */
    public float distanceFrom(double fromLatitude, double fromLongitude) {
        // distanceBetween writes the distance into result[0] and bearings into later slots only
        // when the array is longer, so one element is enough here.
        float[] result = new float[1];
        Location.distanceBetween(fromLatitude, fromLongitude, latitude, longitude, result);
        return result[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor's reads: the two strings, then latitude,
        // then longitude.
        dest.writeString(name);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<PartnerOfferLocation> CREATOR = new Creator<PartnerOfferLocation>() {
        @Override
        public PartnerOfferLocation createFromParcel(Parcel source) {
            return new PartnerOfferLocation(source);
        }

        @Override
        public PartnerOfferLocation[] newArray(int size) {
            return new PartnerOfferLocation[size];
        }
    };
}
