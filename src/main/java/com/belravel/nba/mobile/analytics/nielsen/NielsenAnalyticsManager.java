package com.belravel.nba.mobile.analytics.nielsen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;
import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobile.settings.application.ApplicationSettingsActivity;
import com.belravel.nba.mobileapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The NielsenAnalyticsManager is a class that handles interaction with Nielsen's Appsdk.
 */
public class NielsenAnalyticsManager {
    public static final String CONFIG_KEY = "EnableNielsen";

    public static boolean NIELSEN_ENABLED;

    private static final NielsenAppSdkEventListener sdkEventListener = new NielsenAppSdkEventListener();

    // Instance of the Nielsen AppSdk to be used for logging on-screen events
    private static AppSdk nielsenSDK;

    /**
     * Initializes the Nielsen AppSdk with a JSON configuration information.
     * Config values are dependent on application and may also vary across editions of the same app.
     *
     * @param context - Android application context.
     */
    public static void init(final Context context) {
        if (nielsenSDK == null) {
            JSONObject config = new JSONObject();
            try {
                config.put("appid", context.getString(R.string.nielsen_app_id));
                config.put("sfcode", "dcr");
                try {
                    config.put("appversion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
                    config.put("appname", context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(context.getApplicationInfo().packageName, 0)).toString());
                } catch (PackageManager.NameNotFoundException e) {
                    DLog.e("Error getting package version for Nielsen SDK", e);

                    config.put("appversion", "1.0");
                    config.put("appname", "ACME");
                }
            } catch (JSONException e) {
                DLog.e("Error adding Nielsen SDK config param", e);
            } finally {
                nielsenSDK = new AppSdk(context, config, sdkEventListener);
                NIELSEN_ENABLED = !nielsenSDK.getOptOutStatus();
                DLog.v("NIELSEN", "Successfully created Nielsen SDK.  User opted in? " + NIELSEN_ENABLED);

                ApplicationSettingsActivity.SECONDARY_PRIVACY_TITLE = context.getResources().getString(R.string.nielsen_privacy_text);
                ApplicationSettingsActivity.SECONDARY_PRIVACY_URL = nielsenSDK.userOptOutURLString();
            }
        }

        if (nielsenSDK == null) {
            DLog.v("NIELSEN", "Created Nielsen SDK was null!  Disabling Nielsen.");

            NIELSEN_ENABLED = false;
        } else if (!nielsenSDK.isValid()) {
            DLog.v("NIELSEN", "Created Nielsen SDK was invalid!  Disabling Nielsen.");

            nielsenSDK = null;

            NIELSEN_ENABLED = false;
        }
    }

    public static String getOptOutUrl() {
        return nielsenSDK.userOptOutURLString();
    }

    public static void sendOptOutString(String optOutString) {
        NIELSEN_ENABLED = nielsenSDK.userOptOut(optOutString);
        DLog.v("NIELSEN", "Nielsen status changed.  Nielsen enabled? " + NIELSEN_ENABLED);
    }

    /**
     * Report stats page view to Nielsen
     */
    public static void reportStatsPage() {
        reportScreen("Stats");
    }

    /**
     * Report stats player page view to Nielsen
     */
    public static void reportPlayerStatsPage() {
        reportScreen("Stats:Player");
    }

    /**
     * Report stats player page view to Nielsen
     */
    public static void reportPlayerStatsPagePlayerView(String playerViewName) {
        reportScreen("Stats:Player:", playerViewName);
    }

    /**
     * Report stats club page view to Nielsen
     */
    public static void reportClubStatsPage() {
        reportScreen("Stats:Club");
    }

    /**
     * Report stats club view to Nielsen
     */
    public static void reportClubStatsPageClubView(String clubViewName) {
        reportScreen("Stats:Club:", clubViewName);
    }

    /**
     * Report video list view to Nielsen
     */
    public static void reportVideoList() {
        reportScreen("videos");
    }

    /**
     * Report team list view to Nielsen
     */
    public static void reportTeamLists(String teamName) {
        reportScreen("Team Lists:", teamName);
    }

    /**
     * Report team list player view to Nielsen
     */
    public static void reportTeamListPlayerView(String playerName) {
        reportScreen("teamlists:viewprofile:", playerName);
    }

    /**
     * Report digital pass tab view to Nielsen
     */
    public static void reportDigitalPassView() {
        reportScreen("Digital Pass page");
    }

    /**
     * Report subscription view to Nielsen
     */
    public static void reportSubscriptionView() {
        reportScreen("subscription:my subscription");
    }

    /**
     * Report a screen to Nielsen.
     *
     * @param screenName - Name of screen to be reported
     */
    private static void reportScreen(final String screenName) {
        reportScreen(screenName, "");
    }

    private static void reportScreen(final String screenName, final String additional) {
        new Thread() {
            public void run() {
                try {
                    JSONObject metadata = new JSONObject();
                    metadata.put("type", "static");
                    metadata.put("assetid", TextUtils.isEmpty(screenName) ? "NA" : screenName);
                    metadata.put("assetName", !TextUtils.isEmpty(screenName) ? screenName : "NA");
                    metadata.put("section", TextUtils.isEmpty(additional) ? screenName : additional);
                    nielsenSDK.loadMetadata(metadata);
                } catch (Exception e) {
                    DLog.e("Error reporting pageview to nielsen for screen: " + additional, e);
                }
            }
        }.start();
    }

    /**
     * Report that the current video has started playing for the first time.
     * <p/>
     * This event is used to report initial video play event.  This event does not load any metadata
     * concerning a video.  The play event is simply used to notify the SDK that an event is in
     * process.
     */
    public static void reportVideoPlay(final String videoClipName) {
        new Thread() {
            public void run() {
                try {
                    DLog.v("NIELSEN", "Reporting video play");
                    JSONObject playOptions = new JSONObject().put("channelName", "").put("mediaURL", videoClipName);
                    nielsenSDK.play(playOptions);
                } catch (Exception e) {
                    DLog.e("Error tracking Nielsen play event", e);
                }
            }
        }.start();
    }

    /**
     * Reports a video's metadata to Nielsen to be used to pair the duration of this video in proper measurements.
     *
     * @param videoClipName - Name of video
     * @param videoDuration - Duration of video
     */
    public static void reportVideoMetaData(final String videoClipName, final int videoDuration) {
        new Thread() {
            public void run() {
                try {
                    DLog.v("NIELSEN", "Reporting video metadata for video with title: " + videoClipName + ", length: " + videoDuration);

                    JSONObject videoAssetMetaData = new JSONObject()
                            .put("type", "content")
                            .put("program", "ACME Official App")
                            .put("assetid", "acmevideo")
                            .put("title", videoClipName)
                            .put("length", Integer.toString(videoDuration))
                            .put("isfullepisode", "n")
                            .put("hasAds", "1");

                    nielsenSDK.loadMetadata(videoAssetMetaData);
                } catch (Exception e) {
                    DLog.e("Error tracking Nielsen event", e);
                }
            }
        }.start();
    }

    /**
     * Updates Nielsen of the playhead's position.
     *
     * @param playheadPosition - Current location of playhead
     */
    public static void reportPlayheadUpdate(final int playheadPosition) {
        new Thread() {
            public void run() {
                try {
                    nielsenSDK.setPlayheadPosition(playheadPosition);
                } catch (Exception e) {
                    DLog.e("Error tracking Nielsen event", e);
                }
            }
        }.start();
    }

    /**
     * Updates Nielsen of the playhead's position for a live event, using the current time in
     * seconds (UTC), the unit the SDK takes for live content.
     */
    public static void reportLiveVideoPlayheadUpdate() {
        new Thread() {
            public void run() {
                try {
                    nielsenSDK.setPlayheadPosition(System.currentTimeMillis() / 1000);
                } catch (Exception e) {
                    DLog.e("Error tracking Nielsen event", e);
                }
            }
        }.start();
    }

    /**
     * Informs Nielsen that a video is paused.
     * <p/>
     * User may resume video through play()
     */
    public static void reportVideoStop() {
        new Thread() {
            public void run() {
                try {
                    DLog.v("NIELSEN", "Reporting video pause or stop");
                    nielsenSDK.stop();
                } catch (Exception e) {
                    DLog.e("Error tracking Nielsen event", e);
                }
            }
        }.start();
    }

    /**
     * Notifies Nielsen that a video has ended.
     * <p/>
     * User may begin another video with by calling reportVideoPlay.
     */
    public static void reportVideoEnd() {
        new Thread() {
            public void run() {
                try {
                    DLog.v("NIELSEN", "Reporting video end");
                    nielsenSDK.end();
                } catch (Exception e) {
                    DLog.e("Error tracking Nielsen event", e);
                }
            }
        }.start();
    }

    /**
     * Logging Events from Nielsen's AppSdk.
     * <p/>
     * The events passed from the AppSdk are helpful for debugging purpose, as well as understanding
     * statuses of events, advertisements, opt-ins and opt-outs, and more.
     */
    private static class NielsenAppSdkEventListener implements IAppNotifier {
        @Override
        public void onAppSdkEvent(long eventTs, int eventCode, String eventMessage) {
            DLog.v("NIELSEN", "Got Nielsen SDK event: " + eventMessage);
        }
    }
}
