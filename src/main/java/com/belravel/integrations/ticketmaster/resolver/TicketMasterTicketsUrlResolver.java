package com.belravel.integrations.ticketmaster.resolver;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.integrations.ticketmaster.TMConfigManager;
import com.belravel.integrations.ticketmaster.TicketMasterPresLauncherActivity;
import com.belravel.integrations.ticketmaster.YCTMPresenceLoginAPIInitializer;

/** yc://feature/TM_TICKETS: the fan's tickets (the ticketing account screen). */
public class TicketMasterTicketsUrlResolver extends AbstractYcUrlResolver {
    @Override
    public String[] getFeatures() {
        return new String[]{"TM_TICKETS"};
    }

    @Override
    public Intent resolve(YCUrl url, Context context) {
        return presenceIntent(context, null, false, false);
    }

    /**
     * The ticketing screen's intent, in the team's colour; null while the ticketing config has not
     * loaded (the screen needs it).
     *
     * @param featureUrl handed on with the SSO sign-in, for the app to open afterwards (the gated link); null for none
     */
    static Intent presenceIntent(Context context, YCUrl featureUrl, boolean loginExistingUser, boolean embedded) {
        if (YCTMPresenceLoginAPIInitializer.instance == null) {
            return null;
        }
        return new Intent(context, TicketMasterPresLauncherActivity.class)
                .putExtra(TicketMasterPresLauncherActivity.BRANDINGCOLOR, TMConfigManager.getBrandColor())
                .putExtra(TicketMasterPresLauncherActivity.EXTRA_FEATURE_URL, featureUrl)
                .putExtra(TicketMasterPresLauncherActivity.LOGIN_EXISTING_USER, loginExistingUser)
                .putExtra(TicketMasterPresLauncherActivity.EXTRA_TM_SSO_EMBEDDED_MODE, embedded);
    }
}
