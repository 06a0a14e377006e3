// Stand-in for the ticketing SDK's (Presence SDK) login notifier: the registered listeners get the SDK's login and logout callbacks.
package com.dranotix.presencesdk.login;

import java.util.ArrayList;
import java.util.List;

public class TmxLoginNotifier {
    private static final TmxLoginNotifier INSTANCE = new TmxLoginNotifier();
    private final List<PresenceInternalLoginListener> listeners = new ArrayList<>();

    public static TmxLoginNotifier getInstance() {
        return INSTANCE;
    }

    public void registerLoginListener(PresenceInternalLoginListener listener) {
        listeners.add(listener);
    }

    public List<PresenceInternalLoginListener> getListeners() {
        return new ArrayList<>(listeners);
    }

    public void unregisterAllLoginListeners() {
        listeners.clear();
    }
}
