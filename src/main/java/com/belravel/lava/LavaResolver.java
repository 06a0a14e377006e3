/*
 * Routes Lava links to the Lava SDK, but only when the integration exists and the SDK accepts the
 * URL; returns false otherwise.
 */
package com.belravel.lava;

import android.content.Context;
import android.net.Uri;

import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.melrarex.lavasdk.LavaApi;

/** Hands the app's Lava links (lava://pass..., lava://inbox) to the SDK. */
public class LavaResolver implements YCUrlResolver.ActionResolver {

    @Override
    public boolean resolveAction(String url, Context context) {
        LavaIntegration integration = LavaIntegration.getInstance();
        if (integration == null || !integration.getLava().canHandleDeepLink(url)) return false;
        LavaApi lava = integration.getLava();
        // Host "pass" picks handlePassLink; any other host, such as inbox, picks handleDeepLink.
        return "pass".equals(Uri.parse(url).getHost()) ? lava.handlePassLink(context, url) : lava.handleDeepLink(context, url);
    }
}
