/*
 * Registers URL resolvers on the shared YCUrlResolver so YC URLs for tickets, concessions, Lava
 * actions and partner offers open their screens. The ticketing resolvers are added with
 * addOrOverrideFeatureResolver; the others are added with addFeatureResolver, and the Lava
 * resolver with addActionResolver. The OFFERS resolver is defined inline and picks between the
 * offer list and a single offer's detail screen from the URL's id.
 */
package com.belravel.nba.mobile.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.integrations.ticketmaster.resolver.TMIgniteGateResolver;
import com.belravel.integrations.ticketmaster.resolver.TicketMasterTicketsUrlResolver;
import com.belravel.integrations.ticketmaster.resolver.TicketmasterPreRetailResolver;
import com.belravel.integrations.ticketmaster.resolver.TicketmasterRetailResolver;
import com.belravel.lava.LavaResolver;
import com.belravel.nba.mobile.partners.PartnerOffersListActivity;
import com.belravel.nba.mobile.partners.util.PartnerOfferIdDetailActivity;
import com.belravel.nba.mobile.resolvers.ConcessionsResolver;
import com.belravel.nba.mobile.resolvers.TBUnityResolver;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

public class IntegrationInitializer {

    public void init(Activity activity) {
        // Add or override feature resolvers
        YCUrlResolver.get().addOrOverrideFeatureResolver(new TicketMasterTicketsUrlResolver());
        YCUrlResolver.get().addOrOverrideFeatureResolver(new TMIgniteGateResolver());
        YCUrlResolver.get().addOrOverrideFeatureResolver(new TicketmasterRetailResolver());
        YCUrlResolver.get().addOrOverrideFeatureResolver(new TicketmasterPreRetailResolver());
        YCUrlResolver.get().addFeatureResolver(new TBUnityResolver());

        YCUrlResolver.get().addActionResolver(new LavaResolver());

        YCUrlResolver.get().addFeatureResolver(new ConcessionsResolver());

        YCUrlResolver.get().addFeatureResolver(new AbstractYcUrlResolver() {
            @Override
            public String[] getFeatures() {
                return new String[]{"OFFERS"};
            }

            @Override
            public Intent resolve(YCUrl url, Context context) {
                // parseYCUrl fills the inherited id field checked below.
                parseYCUrl(url);
                Intent intent;
                // A missing or non-numeric id opens the offers list, passing the title and url
                // query values when present; an id of 42 instead opens the detail screen for offer
                // 42.
                if(TextUtils.isEmpty(id) || !TextUtils.isDigitsOnly(id)) {
                    intent = new Intent(context, PartnerOffersListActivity.class);
                    if(!TextUtils.isEmpty(url.getQueryParameter("title"))) {
                        intent.putExtra("partners list activity title param", url.getQueryParameter("title"));
                    }
                    if(!TextUtils.isEmpty(url.getQueryParameter("url"))) {
                        intent.putExtra("partners list activity file param", url.getQueryParameter("url"));
                    }
                } else {
                    intent = new Intent(context, PartnerOfferIdDetailActivity.class);
                    // The id is digits only here, but a number above Integer.MAX_VALUE still makes
                    // parseInt throw NumberFormatException.
                    int offerNum = Integer.parseInt(id);
                    if(!TextUtils.isEmpty(url.getQueryParameter("url"))) {
                        intent.putExtra("partners id detail activity file param", url.getQueryParameter("url"));
                    }
                    intent.putExtra("partners id detail activity offer id", offerNum);
                }
                return intent;
            }
        });
    }
}
