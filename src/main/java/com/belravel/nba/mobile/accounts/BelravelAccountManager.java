package com.belravel.nba.mobile.accounts;

import android.content.Context;
import android.content.SharedPreferences;

import com.belravel.common.android.bus.events.TMSSOLoginEvent;
import com.belravel.common.android.bus.events.TMSSOLogoutEvent;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * The signed-in account. {@link #init(Context)} (called by the application as it starts; a later
 * application in the same process takes over) restores the cached access ticket and follows SSO
 * sign-in and sign-out on the app RxBus: a sign-in caches its token as the access ticket and opens
 * the link that asked for it (once, though the sign-in screen may post its event more than once),
 * a sign-out clears it.
 */
public class BelravelAccountManager {

    private static final String PREFS_FILE = "account preferences";
    private static final String PREF_TICKET = "access ticket";
    private static final String PREF_SEGMENTATION = "segmentation token";

    private static SharedPreferences prefs;
    private static Subscription signIn, signOut;
    private static YCUrl lastOpenedUrl;

    public static synchronized void init(Context context) {
        if (signIn != null) {
            signIn.unsubscribe();
            signOut.unsubscribe();
        }
        final Context app = context.getApplicationContext();
        prefs = app.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        signIn = RxBus.getInstance().register(TMSSOLoginEvent.class, new Action1<TMSSOLoginEvent>() {
            @Override
            public void call(TMSSOLoginEvent event) {
                prefs.edit().putString(PREF_TICKET, event.token).apply();
                if (event.featureUrl != null && event.featureUrl != lastOpenedUrl) {
                    lastOpenedUrl = event.featureUrl;
                    YCUrlResolver.get().resolveUrl(event.featureUrl.toStringUrl(), app);
                }
            }
        });
        signOut = RxBus.getInstance().register(TMSSOLogoutEvent.class, new Action1<TMSSOLogoutEvent>() {
            @Override
            public void call(TMSSOLogoutEvent event) {
                prefs.edit().remove(PREF_TICKET).remove(PREF_SEGMENTATION).apply();
            }
        });
    }

    /** The access ticket of the signed-in user, or null when signed out. */
    public static String getCachedAccessTicket() {
        return prefs == null ? null : prefs.getString(PREF_TICKET, null);
    }

    /** Emits the audience segmentation token for content requests; "" when there is none. */
    public static Observable<String> getSegmentationTokenStringObservable() {
        return Observable.just(prefs == null ? "" : prefs.getString(PREF_SEGMENTATION, ""));
    }
}
