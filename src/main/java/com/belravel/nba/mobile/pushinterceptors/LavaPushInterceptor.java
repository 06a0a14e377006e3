package com.belravel.nba.mobile.pushinterceptors;

import android.content.Context;

import com.belravel.lava.LavaIntegration;
import com.belravel.nba.mobile.c2dm.PushInterceptor;
import com.melrarex.lavasdk.LavaApi;

import java.util.Map;

/** Gives Lava's pushes to the Lava SDK, which shows them and opens the host activity from them. */
public class LavaPushInterceptor implements PushInterceptor {

    private final Context context;

    public LavaPushInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public boolean interceptPush(Map<String, String> data) {
        LavaIntegration integration = LavaIntegration.getInstance();
        if (integration == null) return false;
        LavaApi lava = integration.getLava();
        return lava.canHandlePushNotification(data)
                && lava.handleNotification(context, integration.getHostActivity(), data);
    }
}
