/*
 * Keeps one process-wide manager that fetches the onboarding XML once in the background and serves
 * the pages whose Id is not yet recorded as shown. init creates the instance and starts the fetch.
 * Until the fetch succeeds, pages stays empty, so getPages returns nothing and
 * hasOnBoardingPagesToShow is false. Shown ids live in private SharedPreferences as a string set,
 * so they survive restarts and accumulate across loads.
 */
package com.belravel.common.android.onboarding.modern;

import android.content.Context;
import android.content.SharedPreferences;

import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.onboarding.interfaces.OnboardingConfig;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Loads the onboarding pages from {@code <config base URL>onboarding}:
 * {@code <Onboarding><Page Id="welcome"><Title/><Text/><ImageUrl/></Page>...</Onboarding>}.
 * A page is to be shown until {@link #setPagesShown()} records its id.
 */
public class ModernOnboardingManager implements OnboardingConfig {

    static final String ONBOARDING_PATH = "onboarding";
    private static final String PREFS_FILE = "onboarding pages shown";
    private static final String PREF_SHOWN_IDS = "shown page ids";

    /**
     * Null until init runs; a later init replaces it.
     */
    private static ModernOnboardingManager instance;

    private final SharedPreferences prefs;
    /**
     * Volatile because the io thread swaps in the loaded list while other threads read it; the
     * list is replaced whole and never changed in place.
     */
    private volatile List<Node> pages = new ArrayList<>();

    private ModernOnboardingManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    /** Creates the manager and starts loading the pages in the background. */
    public static void init(Context context, final String configBaseUrl) {
        // The application context is kept, so the manager holds no Activity.
        final ModernOnboardingManager manager = new ModernOnboardingManager(context.getApplicationContext());
        instance = manager;
        Observable.fromCallable(new Callable<Node>() {
            @Override
            public Node call() throws Exception {
                // The path is appended directly, so configBaseUrl must end with a slash; the
                // platform and os_version parameters are added after it.
                String url = ConnectionFactory.addQueryParameters(configBaseUrl + ONBOARDING_PATH, ConnectionFactory.DEFAULT_PARAMETERS);
                return NodeFactory.nodeFromString(OkConnectionFactory.fetchString(url, ConnectionFactory.DEFAULT_HEADERS));
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<Node>() {
            @Override
            public void call(Node node) {
                // Runs on the io thread because no observeOn is set; a failed load leaves the
                // empty list in place.
                manager.pages = node.getChildrenWithName("Page");
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DLog.e("Onboarding config not loaded", throwable);
            }
        });
    }

    public static ModernOnboardingManager getInstance() {
        return instance;
    }

    /** The loaded pages not shown yet. */
    public List<Node> getPages() {
        Set<String> shown = prefs.getStringSet(PREF_SHOWN_IDS, new HashSet<String>());
        List<Node> result = new ArrayList<>();
        for (Node page : pages) {
            if (!shown.contains(page.getAttributeWithName("Id"))) result.add(page);
        }
        return result;
    }

    public boolean hasOnBoardingPagesToShow() {
        return !getPages().isEmpty();
    }

    /** Records the loaded pages as shown. */
    public void setPagesShown() {
        // Copied because the set returned by getStringSet must not be modified; earlier ids are
        // kept, so pages from older loads stay recorded.
        Set<String> shown = new HashSet<>(prefs.getStringSet(PREF_SHOWN_IDS, new HashSet<String>()));
        for (Node page : pages) shown.add(page.getAttributeWithName("Id"));
        prefs.edit().putStringSet(PREF_SHOWN_IDS, shown).apply();
    }
}
