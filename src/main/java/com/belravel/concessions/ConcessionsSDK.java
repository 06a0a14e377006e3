/*
 * Holds the SDK's process-wide settings in one instance: initialize stores the api key and venue
 * and installs a DataManager in ConcessionsCoreManager, while the SSO ticket, token and colours
 * are set separately at any time. DataManager reads the key, venue, ticket and token from here
 * each time it builds request headers, so a change applies to the next request. The screen intents
 * come from each screen's own buildIntent method.
 */
package com.belravel.concessions;

import android.content.Context;
import android.content.Intent;

import com.belravel.concessions.ads.AdsManager;
import com.belravel.concessions.core.ConcessionsCoreManager;
import com.belravel.concessions.core.data.DataManager;
import com.belravel.concessions.core.data.model.response.GenericResponse;
import com.belravel.concessions.ui.feedback.FeedbackActivity;
import com.belravel.concessions.ui.menu.MenuActivity;
import com.belravel.concessions.ui.orders.PastOrdersActivity;
import com.belravel.concessions.ui.vendors.VendorsActivity;

import io.reactivex.Single;

/**
 * Entry point of the concessions SDK: theme colours, venue, api key and user tokens, and the
 * intents of its screens. Colours may be set before {@link #initialize}, which keeps them.
 */
public final class ConcessionsSDK {
    private static final ConcessionsSDK INSTANCE = new ConcessionsSDK();

    /**
     * Colours are packed ARGB ints; the leading FF of each default makes it fully opaque.
     */
    private int mActionBarColor = 0xFF0D3B66;
    private int mActionBarTextColor = 0xFFFFFFFF;
    private int mPrimaryColor = 0xFF0D3B66;
    private int mPrimaryTextColor = 0xFFFFFFFF;
    private int mSecondaryColor = 0xFFF4D35E;
    private int mSecondaryTextColor = 0xFF000000;
    private String mApiKey;
    private String mVenueId;
    /**
     * Not set by initialize; while null, DataManager leaves out the matching header, and a set
     * token is sent as "Bearer <token>".
     */
    private String mBelraVelSSOTicket;
    private String mBelraVelToken;
    private final AdsManager mAdsManager = new AdsManager();

    private ConcessionsSDK() {
    }

    public static ConcessionsSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Points the data layer at the concessions server named by the base-URL setting.
     */
    public static void initialize(Context context, String apiKey, String venueId) {
        // Static and writing to INSTANCE, so the values hold for every getInstance caller; calling
        // it again replaces the stored values and the DataManager.
        INSTANCE.mApiKey = apiKey;
        INSTANCE.mVenueId = venueId;
        ConcessionsCoreManager.getInstance().setDataManager(
                new DataManager(context.getString(R.string.concessions_base_url)));
    }

    /**
     * Needs initialize first: until then ConcessionsCoreManager holds no DataManager and this call
     * throws NullPointerException.
     */
    public Single<GenericResponse> updateUserPushToken(String pushToken) {
        return ConcessionsCoreManager.getInstance().getDataManager().updateUserPushToken(pushToken);
    }

    public Intent getVendorsActivityIntent(Context context) {
        return VendorsActivity.buildIntent(context);
    }

    public Intent getMenuActivityIntent(Context context, String vendorUUID) {
        return MenuActivity.buildIntent(context, vendorUUID);
    }

    public Intent getFeedbackActivityIntent(Context context, String orderId) {
        return FeedbackActivity.buildIntent(context, orderId);
    }

    public Intent getPastOrdersActivityIntent(Context context) {
        return PastOrdersActivity.buildIntent(context);
    }

    public AdsManager getAdsManager() {
        return mAdsManager;
    }

    public String getApiKey() {
        return mApiKey;
    }

    public String getVenueId() {
        return mVenueId;
    }

    public String getBelraVelSSOTicket() {
        return mBelraVelSSOTicket;
    }

    /**
     * Takes effect on the next request, since headers are rebuilt for each one; null removes the
     * header.
     */
    public void setBelraVelSSOTicket(String ticket) {
        mBelraVelSSOTicket = ticket;
    }

    public String getBelraVelToken() {
        return mBelraVelToken;
    }

    public void setBelraVelToken(String token) {
        mBelraVelToken = token;
    }

    public int getActionBarColor() {
        return mActionBarColor;
    }

    public void setActionBarColor(int color) {
        mActionBarColor = color;
    }

    public int getActionBarTextColor() {
        return mActionBarTextColor;
    }

    public void setActionBarTextColor(int color) {
        mActionBarTextColor = color;
    }

    public int getPrimaryColor() {
        return mPrimaryColor;
    }

    public void setPrimaryColor(int color) {
        mPrimaryColor = color;
    }

    public int getPrimaryTextColor() {
        return mPrimaryTextColor;
    }

    public void setPrimaryTextColor(int color) {
        mPrimaryTextColor = color;
    }

    public void setSecondaryColor(int color) {
        mSecondaryColor = color;
    }

    public void setSecondaryTextColor(int color) {
        mSecondaryTextColor = color;
    }
}
