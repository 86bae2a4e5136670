package com.meltalix.googleiosservice.googlePlay;

/** Ads consent manager; Plugins declares a field of this type and calls nothing on it yet. */
public class GoogleMobileAdsConsentManager {
}
