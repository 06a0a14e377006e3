package com.belravel.integrations.ticketmaster.resolver;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;

/** yc://feature/TM_RETAIL: ticket sales, shown embedded in the app after the fan signs in. */
public class TicketmasterRetailResolver extends AbstractYcUrlResolver {
    @Override
    public String[] getFeatures() {
        return new String[]{"TM_RETAIL"};
    }

    @Override
    public Intent resolve(YCUrl url, Context context) {
        return TicketMasterTicketsUrlResolver.presenceIntent(context, null, true, true);
    }
}
