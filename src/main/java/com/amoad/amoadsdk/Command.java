package com.amoad.amoadsdk;

/**
 * Commands of the interstitial page: xapp://COMMAND?key=value...
 */
public enum Command {
    close, dialog, reload, toast, resize, ad, wall
}
