package com.belravel.common.android.application;

import android.content.Context;
import android.content.Intent;

/**
 * App-specific hooks that the common library reads from the application.
 */
public interface AppCustomization {
    String getGamedayRadioErrorMessage();

    String getRadioErrorMessage();

    Intent getOnboardingIntent(Context context);

    boolean onboardingNeedsShown();
}
