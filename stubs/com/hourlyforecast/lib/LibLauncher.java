/*
 * Stand-in for the app maker's feedback library (com.hourlyforecast.lib): its cross-promotion
 * panel is the maker's service and is not rebuilt; starting it does nothing.
 */
package com.hourlyforecast.lib;

import android.app.Activity;

public class LibLauncher {

    public static void start(Activity activity) {
    }
}
