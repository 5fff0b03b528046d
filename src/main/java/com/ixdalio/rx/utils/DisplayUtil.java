/*
 * Gives the display width in pixels from the context's resources, as reported now.
 */
package com.ixdalio.rx.utils;

import android.content.Context;

public class DisplayUtil {

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
