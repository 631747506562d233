package com.obrevo.deviceinfo.alarm.util;

import android.content.res.Resources;

public class DisplayUtils {

    /**
     * Converts dp to whole pixels at the display's density, e.g. 100 dp at density 2 gives 200.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
