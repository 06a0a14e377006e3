/*
 * Remembers the IDs of offers the user removed and filters those offers out of a loaded list. The
 * IDs are persisted as a JSON integer array in the default SharedPreferences. The list lives in a
 * static field shared through the INSTANCE singleton, so init must run before either instance
 * method.
 */
package com.belravel.nba.mobile.partners.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.belravel.nba.mobile.partners.data.PartnerOffer;
import com.belravel.nba.mobile.partners.data.PartnerOffersList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public enum OfferRemovalUtilHelper {

    INSTANCE;

    private static final String REMOVED_OFFER_PREF = "offer removal util helper removed offer pref";

    private static ArrayList<Integer> removedIDs;

    /**
     * Replaces the in-memory list with the stored array. When nothing is stored, or the stored
     * array is empty, it starts from a new empty list.
     */
    public static void init(Context context) {
        Gson gson = new Gson();

        String memory = PreferenceManager.getDefaultSharedPreferences(context).getString(REMOVED_OFFER_PREF, "");

        Integer[] ids = gson.fromJson(memory, Integer[].class);

        if (ids != null && ids.length > 0) {
            removedIDs = new ArrayList<>(Arrays.asList(ids));
        } else {
            removedIDs = new ArrayList<>();
        }
    }

    /**
     * Appends the ID in memory and rewrites the whole list as JSON under one key. apply saves to
     * disk in the background.
     */
    public void removeOfferID(Context context, int offerID) {
        removedIDs.add(offerID);

        Gson gson = new Gson();
        String jsonString = gson.toJson(removedIDs);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(REMOVED_OFFER_PREF, jsonString);
        editor.apply();
    }

    /**
     * Drops every offer whose id is in the removed list. It removes through the iterator of the
     * list that getOffers returns, which allows removal while looping.
     */
    public void removeDeletedOffers(PartnerOffersList offersList) {
        Iterator<PartnerOffer> iterator = offersList.getOffers().iterator();
        while (iterator.hasNext()) {
            PartnerOffer offer = iterator.next();

            if (removedIDs.contains(offer.getId())) {
                iterator.remove();
            }
        }
    }
}
