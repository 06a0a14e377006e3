package com.belravel.integrations.ticketmaster.resolver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;

/**
 * yc://feature/TM_IGNITE_GATE?url=&lt;yc link&gt;[&amp;embedded=true]: signs the fan in to the
 * ticketing account (an existing session is linked too), then the app opens the gated link.
 */
public class TMIgniteGateResolver extends AbstractYcUrlResolver {
    @Override
    public String[] getFeatures() {
        return new String[]{"TM_IGNITE_GATE"};
    }

    @Override
    public Intent resolve(YCUrl url, Context context) {
        String gated = url.getQueryParameter("url");
        return TicketMasterTicketsUrlResolver.presenceIntent(context, TextUtils.isEmpty(gated) ? null : new YCUrl(gated), true,
                "true".equals(url.getQueryParameter("embedded")));
    }
}
