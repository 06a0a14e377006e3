package com.belravel.integrations.ticketmaster.resolver;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;

/** yc://feature/TM_PRE_RETAIL: a presale, open to signed-in account holders; the sale page opens outside the app. */
public class TicketmasterPreRetailResolver extends AbstractYcUrlResolver {
    @Override
    public String[] getFeatures() {
        return new String[]{"TM_PRE_RETAIL"};
    }

    @Override
    public Intent resolve(YCUrl url, Context context) {
        return TicketMasterTicketsUrlResolver.presenceIntent(context, null, true, false);
    }
}
