// Stand-in for the Rover SDK (io.rover:core, not served by any registry): the app's initRover() starts it.
package io.rover.core;

import android.app.Application;
import android.util.Log;

public class Rover {
    public static void initialize(Application application) {
        Log.d("Rover", "initialized for " + application.getPackageName());
    }
}
