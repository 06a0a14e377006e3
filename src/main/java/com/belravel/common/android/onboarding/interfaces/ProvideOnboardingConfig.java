package com.belravel.common.android.onboarding.interfaces;

/**
 * Implemented by the application to hand the onboarding config to the common library.
 */
public interface ProvideOnboardingConfig {
    OnboardingConfig provideInstance();
}
