package com.amoad.amoadsdk;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes of the device
 */
public class DeviceInfo {

    /** usable screen height (px): the display less the status bar */
    public int clientHeight;

    /** one hundredth of clientHeight: the unit the screen's areas are measured in */
    public float raitoY;

    public DeviceInfo(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int statusBarId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = statusBarId > 0 ? resources.getDimensionPixelSize(statusBarId) : 0;
        clientHeight = metrics.heightPixels - statusBar;
        raitoY = clientHeight / 100f;
    }
}
