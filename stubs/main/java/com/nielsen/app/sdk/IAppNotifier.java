// Stand-in for the Nielsen App SDK's event callback (Nielsen measurement SDK, not served by any registry).
package com.nielsen.app.sdk;

public interface IAppNotifier {
    void onAppSdkEvent(long timestamp, int code, String description);
}
