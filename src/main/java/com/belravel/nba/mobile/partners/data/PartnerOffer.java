/*
 * Holds one partner offer read from an XML node. It keeps the offer's text fields, image URLs, an
 * optional end date, redemption and type strings, a delete flag, and lists of locations and
 * buttons parsed from child nodes. The object can pass between Android components as a Parcelable,
 * so writeToParcel and the Parcel constructor must visit the fields in the same order. Two offers
 * are equal when their ids match, whatever their other fields hold.
 */
package com.belravel.nba.mobile.partners.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class PartnerOffer implements Parcelable {

    /**
     * String constants for the RedemptionType attribute. The field keeps a plain String, so an
     * attribute value outside these constants is stored as it stands.
     */
    public @interface RedemptionType {
        String 	None = "None",
                Image = "Image";
    }

    /**
     * String constant for the Type attribute, which is stored as a plain String.
     */
    public @interface Type {
        String Landing = "Landing";
    }

    private int id;
    private String title;
    private String subtitle;
    private String landingSubtitle;
    private String description;
    private String thumbUrl;
    private String promoImageUrl;
    private String codeImageUrl;
    private Date endDate;
    private String redemptionType;
    private String type;

    /**
     * Read from the ShowDelete child. It travels through the parcel as a single byte, 1 for true
     * and 0 for false.
     */
    private boolean showDelete;

    private ArrayList<PartnerOfferLocation> locations;
    private ArrayList<PartnerOfferButton> buttons;

    /**
     * Package-private, so offers are built from parsed XML inside this package. A missing ID
     * attribute gives id -1. The two lists are built in document order, from the Location children
     * of Locations and the Button children of Buttons.
     */
    PartnerOffer(Node node) {
        this.id = node.getIntAttributeWithName("ID", -1);
        this.type = node.getAttributeWithName("Type");
        this.redemptionType = node.getAttributeWithName("RedemptionType");
        this.title = node.getTextForChild("Title");
        this.subtitle = node.getTextForChild("Subtitle");
        this.landingSubtitle = node.getTextForChild("LandingSubtitle");
        this.description = node.getTextForChild("Description");
        this.thumbUrl = node.getTextForChild("ThumbURL");
        this.codeImageUrl = node.getTextForChild("CodeImageURL");
        this.promoImageUrl = node.getTextForChild("PromoImageURL");
        this.showDelete = node.getBooleanChildWithName("ShowDelete");

        // The end date is optional. When the child is absent, or its text fails ISO 8601 parsing,
        // endDate stays null and construction still finishes.
        if (node.hasChildWithName("EndDate")) {
            String endDate = node.getTextForChild("EndDate");
            try {
                this.endDate = DateFormatter.parseIso8601(endDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Each offer gets fresh lists, so locations and buttons are never null after XML
        // construction. They are empty when the containers have no matching children.
        locations = new ArrayList<>();
        ArrayList<Node> locationNodes = node.getChildWithName("Locations").getChildrenWithName("Location");
        for (Node locationNode : locationNodes) {
            locations.add(new PartnerOfferLocation(locationNode));
        }

        buttons = new ArrayList<>();
        ArrayList<Node> buttonNodes = node.getChildWithName("Buttons").getChildrenWithName("Button");
        for (Node buttonNode : buttonNodes) {
            buttons.add(new PartnerOfferButton(buttonNode));
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLandingSubtitle() {
        return landingSubtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getPromoImageUrl() {
        return promoImageUrl;
    }

    public String getCodeImageUrl() {
        return codeImageUrl;
    }

    public String getRedemptionType() {
        return redemptionType;
    }

    public String getType() {
        return type;
    }

    public ArrayList<PartnerOfferLocation> getLocations() {
        return locations;
    }

    public Date getEndDate() {
        return endDate;
    }

    public ArrayList<PartnerOfferButton> getButtons() {
        return buttons;
    }

    public boolean isShowDelete() {
        return showDelete;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.landingSubtitle);
        dest.writeString(this.description);
        dest.writeString(this.thumbUrl);
        dest.writeString(this.promoImageUrl);
        dest.writeString(this.codeImageUrl);
        // A null end date is written as -1, and the Parcel constructor maps -1 back to null. Any
        // other date is written as its epoch milliseconds, so a date at 1000 ms is read back as
        // new Date(1000).
        dest.writeLong(this.endDate != null ? this.endDate.getTime() : -1);
        dest.writeString(this.redemptionType);
        dest.writeString(this.type);
        // Typed lists are written with each element's own writeToParcel. The reading side must
        // pass the matching CREATOR for each element type.
        dest.writeTypedList(this.locations);
        dest.writeTypedList(this.buttons);
        dest.writeByte(this.showDelete ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Changing the order on either
     * side shifts every later value into the wrong field.
     */
    protected PartnerOffer(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.landingSubtitle = in.readString();
        this.description = in.readString();
        this.thumbUrl = in.readString();
        this.promoImageUrl = in.readString();
        this.codeImageUrl = in.readString();
        long tmpEndDate = in.readLong();
        this.endDate = tmpEndDate == -1 ? null : new Date(tmpEndDate);
        this.redemptionType = in.readString();
        this.type = in.readString();
        this.locations = in.createTypedArrayList(PartnerOfferLocation.CREATOR);
        this.buttons = in.createTypedArrayList(PartnerOfferButton.CREATOR);
        this.showDelete = in.readByte() != 0;
    }

    /**
     * The Parcelable mechanism uses this CREATOR to rebuild offers, for example from intent
     * extras, through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<PartnerOffer> CREATOR = new Parcelable.Creator<PartnerOffer>() {
        @Override
        public PartnerOffer createFromParcel(Parcel source) {
            return new PartnerOffer(source);
        }

        @Override
        public PartnerOffer[] newArray(int size) {
            return new PartnerOffer[size];
        }
    };

    /**
     * Equality uses only id, so two offers with id 7 but different titles are equal.
     * ArrayList.contains, indexOf and remove(Object) match offers by this rule.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PartnerOffer)) {
            return false;
        }

        return ((PartnerOffer) obj).id == this.id;
    }
}
