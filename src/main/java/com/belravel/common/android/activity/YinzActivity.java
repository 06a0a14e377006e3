package com.belravel.common.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.analytics.AnalyticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base activity. It runs the registered lifecycle extensions from its own callbacks, keeps the
 * app's screen record, and records a page view from each resume to the next pause unless
 * {@link #shouldRecordPageView} is false.
 */
public class YinzActivity extends AppCompatActivity {

    /** Hooks run for every YinzActivity. */
    public interface ActivityLifecycleExtension {
        void onActivityCreated(Activity activity);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityDestroyed(Activity activity);
    }

    public interface ActivityLifecycleExtensionExt extends ActivityLifecycleExtension {
        void onNewIntent(Activity activity, Intent intent);

        void onUserInteraction(Activity activity);
    }

    private static final List<ActivityLifecycleExtension> extensions = new ArrayList<>();

    public static synchronized void registerLifecycleExtension(ActivityLifecycleExtension extension) {
        extensions.add(extension);
    }

    public static synchronized void unregisterLifecycleExtension(ActivityLifecycleExtension extension) {
        extensions.remove(extension);
    }

    private static synchronized List<ActivityLifecycleExtension> extensions() {
        return new ArrayList<>(extensions);
    }

    protected boolean shouldRecordPageView = true;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    private String pageViewKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationManager.addActivity(this);
        for (ActivityLifecycleExtension extension : extensions()) extension.onActivityCreated(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ActivityLifecycleExtension extension : extensions()) extension.onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldRecordPageView) {
            startPageView();
        }
        for (ActivityLifecycleExtension extension : extensions()) extension.onActivityResumed(this);
    }

    /** Starts this screen's page view, which the next pause ends; a screen that loads what it tracks calls it once that is in. */
    protected void startPageView() {
        pageViewKey = AnalyticsManager.startPageView(getAnalyticsMajorString(), getAnalyticsMinorString(), getAnalyticsExtraDataObject(), null);
        if (AdobeManager.ADOBE_ENABLED) {
            AdobeManager.trackPageView(getAnalyticsMajorString(), getAdobePageDetail(), getAdobeExtraVars());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pageViewKey != null) {
            AnalyticsManager.endPageView(pageViewKey);
            pageViewKey = null;
        }
        for (ActivityLifecycleExtension extension : extensions()) extension.onActivityPaused(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ActivityLifecycleExtension extension : extensions()) extension.onActivityStopped(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NavigationManager.removeActivity(this);
        for (ActivityLifecycleExtension extension : extensions()) extension.onActivityDestroyed(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (ActivityLifecycleExtension extension : extensions()) {
            if (extension instanceof ActivityLifecycleExtensionExt) ((ActivityLifecycleExtensionExt) extension).onNewIntent(this, intent);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        for (ActivityLifecycleExtension extension : extensions()) {
            if (extension instanceof ActivityLifecycleExtensionExt) ((ActivityLifecycleExtensionExt) extension).onUserInteraction(this);
        }
    }

    /** Analytics resource major of this screen; null when it has none. */
    public String getAnalyticsMajorString() {
        return null;
    }

    public String getAnalyticsMinorString() {
        return null;
    }

    protected String getAdobePageDetail() {
        return getAnalyticsMinorString();
    }

    /** Extra variables for the Adobe page view; a {@link AdobeManager.LoadingAdobeTracker} adds its loaded ones. */
    protected HashMap<String, String> getAdobeExtraVars() {
        return this instanceof AdobeManager.LoadingAdobeTracker ? ((AdobeManager.LoadingAdobeTracker) this).getLoadedAdobeExtraVars() : null;
    }

    /** The object the analytics providers build their page-view extras from; by default the major string. */
    public Object getAnalyticsExtraDataObject() {
        return getAnalyticsMajorString();
    }
}
