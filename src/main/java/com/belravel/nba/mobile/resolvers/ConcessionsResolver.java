/*
 * Turns a YCUrl into an Intent for one of the concessions SDK screens. resolve needs both a
 * venueId and an apiKey query parameter. With both present it sets the app's colours on the SDK,
 * initializes it, announces this on RxBus, hands over the cached access ticket and push
 * registration key, and then chooses the screen from the URL path. getFeatures lists the path
 * names this resolver answers. concessionsVersionCheck separately compares a dotted version string
 * with the built-in CONCESION_VESION.
 */
package com.belravel.nba.mobile.resolvers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.YCUrl;
import com.belravel.concessions.ConcessionsSDK;
import com.belravel.concessions.core.data.model.response.GenericResponse;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobileapp.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class ConcessionsResolver extends AbstractYcUrlResolver {


    private static final String CONCESSIONS_ORDER_FEEDBACK = "CONCESSIONS_ORDER_FEEDBACK";
    private static final String CONCESSIONS_ORDER_DETAIL = "CONCESSIONS_ORDER_DETAIL";
    private static final String CONCESSIONS_MENU = "CONCESSIONS_MENU";
    private static final String CONCESSIONS_VENDORS = "CONCESSIONS_VENDORS";

    private static final String KEY_ORDER_UUID = "orderUuid";
    private static final String KEY_UUID = "vendorUuid";
    private static final String KEY_API_KEY = "apiKey";
    private static final String KEY_VENUE_ID = "venueId";
    private static final String CONCESION_VESION = "2.8.0";

    @Override
    public Intent resolve(YCUrl url, final Context context) {
        Uri url_uri = Uri.parse(url.toStringUrl());

        String extVenueId = url_uri.getQueryParameter(KEY_VENUE_ID);
        String apiKey = url_uri.getQueryParameter(KEY_API_KEY);

        // A missing parameter returns null before any SDK call, so an unresolvable URL leaves the
        // SDK state untouched.
        if (extVenueId == null || apiKey == null) {
            //Do not resolve
            return null;
        }

        //First initialize ConcessionsSDK

        ConcessionsSDK.getInstance().setActionBarColor(ContextCompat.getColor(context, R.color.team_primary));
        ConcessionsSDK.getInstance().setActionBarTextColor(ContextCompat.getColor(context, R.color.primary_text));

        ConcessionsSDK.getInstance().setPrimaryColor(ContextCompat.getColor(context, R.color.team_primary));
        ConcessionsSDK.getInstance().setPrimaryTextColor(ContextCompat.getColor(context, R.color.primary_text));

        ConcessionsSDK.getInstance().setSecondaryColor(ContextCompat.getColor(context, R.color.team_secondary));
        ConcessionsSDK.getInstance().setSecondaryTextColor(ContextCompat.getColor(context, R.color.secondary_text));

        // The colours above are set on getInstance() before initialize runs, and the RxBus event
        // is posted only after initialize has returned.
        ConcessionsSDK.initialize(context, apiKey, extVenueId);

        RxBus.getInstance().post(new ConcessionsSDKInitializedEvent());

        ConcessionsSDK.getInstance().setBelraVelSSOTicket(BelravelAccountManager.getCachedAccessTicket());

        // The token update runs on the io scheduler and reports back on the main thread. Both
        // callbacks are empty, so resolve neither waits for the result nor reacts to a failure.
        ConcessionsSDK.getInstance().updateUserPushToken(BetterC2DMManager.REGISTRATION_KEY)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSingleObserver<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse value) {

            }

            @Override
            public void onError(Throwable e) {

            }
        });

        // getPath keeps the leading slash, e.g. "/CONCESSIONS_MENU"; substring(1) strips it to
        // match the case labels.
        String path = url_uri.getPath();
        if (!TextUtils.isEmpty(path))
            path = path.substring(1, path.length());

        // A switch on a null String throws, so a null or empty path is mapped to "", which falls
        // through to default and yields null.
        switch (TextUtils.isEmpty(path) ? "" : path) {
            case CONCESSIONS_VENDORS:
                return ConcessionsSDK.getInstance().getVendorsActivityIntent(context);

            case CONCESSIONS_MENU: {
                // vendorUuid is passed on as-is, even when absent (null).
                String extVendorId = url_uri.getQueryParameter(KEY_UUID);
                return ConcessionsSDK.getInstance().getMenuActivityIntent(context, extVendorId);
            }
            case CONCESSIONS_ORDER_FEEDBACK: {
                String extOrderId = url_uri.getQueryParameter(KEY_ORDER_UUID);
                // A feedback screen needs an order id; a missing or empty one resolves to nothing.
                if (!TextUtils.isEmpty(extOrderId))
                    return ConcessionsSDK.getInstance().getFeedbackActivityIntent(context, extOrderId);
                return null;
            }
            // The detail path ignores orderUuid and opens the past-orders list.
            case CONCESSIONS_ORDER_DETAIL:
                return ConcessionsSDK.getInstance().getPastOrdersActivityIntent(context);

            default:
                return null;
        }
    }

    @Override
    public String[] getFeatures() {
        return new String[]{
                CONCESSIONS_VENDORS,
                CONCESSIONS_MENU,
                CONCESSIONS_ORDER_FEEDBACK,
                CONCESSIONS_ORDER_DETAIL
        };
    }

    public static final class ConcessionsSDKInitializedEvent{}

    /**
     * Returns true only when the given version is newer than CONCESION_VESION. Every dot-separated
     * part goes through Integer.parseInt, so a non-numeric part throws NumberFormatException.
     */
    public static boolean concessionsVersionCheck(String version) {

        String[] versionlist = CONCESION_VESION.split("\\.");
        int[] versionholder = new int[versionlist.length];

        for (int i = 0; i < versionlist.length; i++) {
            versionholder[i] = Integer.parseInt(versionlist[i]);
        }

        String[] apiversionlist = version.split("\\.");
        int[] apiversionholder = new int[apiversionlist.length];

        for (int i = 0; i < apiversionlist.length; i++) {
            apiversionholder[i] = Integer.parseInt(apiversionlist[i]);
        }

        for (int i = 0; i < versionholder.length && i < apiversionholder.length; i++) {
            if (versionholder[i] < apiversionholder[i])
                return true;
            // a higher leading part decides the comparison
            if (versionholder[i] > apiversionholder[i])
                return false;
        }
        return false;
    }
}
