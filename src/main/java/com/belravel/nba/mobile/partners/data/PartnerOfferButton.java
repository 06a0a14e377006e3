package com.belravel.nba.mobile.partners.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.belravel.common.android.xml.Node;

/** A partner's own button on an offer: {@code <Button><Title>..</Title><YCUrl>yc://..</YCUrl></Button>}. */
public class PartnerOfferButton implements Parcelable {
    private final String title;
    private final String ycUrl;

    /**
     * Visible only inside the data package, so buttons are parsed from XML only by classes there.
     */
    PartnerOfferButton(Node node) {
        title = node.getTextForChild("Title");
        ycUrl = node.getTextForChild("YCUrl");
    }

    private PartnerOfferButton(Parcel in) {
        title = in.readString();
        ycUrl = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getYcUrl() {
        return ycUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order that the Parcel constructor mirrors; any added field must go in the same
        // place on both sides.
        dest.writeString(title);
        dest.writeString(ycUrl);
    }

    public static final Creator<PartnerOfferButton> CREATOR = new Creator<PartnerOfferButton>() {
        @Override
        public PartnerOfferButton createFromParcel(Parcel source) {
            return new PartnerOfferButton(source);
        }

        @Override
        public PartnerOfferButton[] newArray(int size) {
            return new PartnerOfferButton[size];
        }
    };
}
