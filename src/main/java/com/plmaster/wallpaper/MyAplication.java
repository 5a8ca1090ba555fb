package com.plmaster.wallpaper;

import android.app.Application;

/**
 * Adds only a shared static flag; the application lifecycle itself is left as the default.
 */
public class MyAplication extends Application {
    /** Asks the ad service for test ads only. */
    public static boolean testMode = false;
}
