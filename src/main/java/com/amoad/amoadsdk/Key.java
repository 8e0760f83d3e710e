package com.amoad.amoadsdk;

/**
 * Keys of the interstitial settings, of the page's xapp:// commands and of parsed URLs
 */
public enum Key {
    // settings (loadInterstitialParam)
    enabled, freq, maxCount, fromHHMM, toHHMM,
    mondayEnabled, tuesdayEnabled, wednesdayEnabled, thursdayEnabled, fridayEnabled, saturdayEnabled, sundayEnabled,
    minExecCount,
    // xapp:// commands
    command, type, show, hide, interval, text, appKey, name, appendix,
    // market links
    marketUrl
}
