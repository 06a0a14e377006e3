package com.belravel.nba.mobile.application;

import com.google.firebase.FirebaseApp;

/**
 * Robolectric uses this class (Test + the manifest's application name) for every test: it builds a new application
 * per test in one process, while FirebaseApp keeps its apps in a static registry that a real process starts empty.
 */
public class TestBuccaneersApplication extends BuccaneersApplication {
    @Override
    public void onCreate() {
        FirebaseApp.clearInstancesForTest();
        super.onCreate();
    }
}
