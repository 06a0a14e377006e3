// Stand-in for the ticketing SDK's (Presence SDK) configuration callback. No registry serves the SDK.
package com.dranotix.presencesdk.login;

public interface PresenceSdkConfigListener {
    void onPresenceSdkConfigSuccessful();

    void onPresenceSdkConfigFailed(String error);
}
