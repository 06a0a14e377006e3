package com.belravel.nba.mobile.util.urlresolver;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's link router. Action resolvers are asked first about every link; a {@code yc://} link
 * then goes to the feature resolver registered for its feature (first path segment), and the
 * Intent that resolver returns is started. Web links open in the browser.
 */
public class YCUrlResolver {

    /** Handles links that are actions rather than features (e.g. a messaging SDK's deep links). */
    public interface ActionResolver {
        /** Returns true when the link was handled. */
        boolean resolveAction(String url, Context context);
    }

    private static final YCUrlResolver INSTANCE = new YCUrlResolver();

    private final Map<String, AbstractYcUrlResolver> featureResolvers = new HashMap<>();
    private final List<ActionResolver> actionResolvers = new ArrayList<>();

    public static YCUrlResolver get() {
        return INSTANCE;
    }

    /** Registers the resolver for its features, replacing any resolver already there. */
    public synchronized void addOrOverrideFeatureResolver(AbstractYcUrlResolver resolver) {
        for (String feature : resolver.getFeatures()) {
            featureResolvers.put(feature.toUpperCase(), resolver);
        }
    }

    /** Registers the resolver for those of its features that have no resolver yet. */
    public synchronized void addFeatureResolver(AbstractYcUrlResolver resolver) {
        for (String feature : resolver.getFeatures()) {
            if (!featureResolvers.containsKey(feature.toUpperCase())) {
                featureResolvers.put(feature.toUpperCase(), resolver);
            }
        }
    }

    public synchronized void addActionResolver(ActionResolver resolver) {
        actionResolvers.add(resolver);
    }

    /** The Intent for a {@code yc://} feature link, or null when no resolver gives one. */
    public Intent getIntent(String url, Context context) {
        if (!YCUrl.isYCUrl(url)) return null;
        YCUrl ycUrl = new YCUrl(url);
        AbstractYcUrlResolver resolver;
        synchronized (this) {
            resolver = featureResolvers.get(ycUrl.getFeature().toUpperCase());
        }
        return resolver == null ? null : resolver.resolve(ycUrl, context);
    }

    /** Opens the link. Returns false when nothing could handle it. */
    public boolean resolveUrl(String url, Context context) {
        if (TextUtils.isEmpty(url) || context == null) return false;
        List<ActionResolver> actions;
        synchronized (this) {
            actions = new ArrayList<>(actionResolvers);
        }
        for (ActionResolver action : actions) {
            if (action.resolveAction(url, context)) return true;
        }
        Intent intent = YCUrl.isYCUrl(url) ? getIntent(url, context) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent == null) {
            DLog.v("YCUrlResolver", "No resolver for " + url);
            return false;
        }
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            DLog.e("Cannot open " + url, e);
            return false;
        }
    }
}
