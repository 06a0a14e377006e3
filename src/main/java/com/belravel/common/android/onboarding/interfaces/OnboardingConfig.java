package com.belravel.common.android.onboarding.interfaces;

/**
 * Source of the onboarding pages.
 */
public interface OnboardingConfig {
}
