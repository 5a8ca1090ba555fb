/*
 * Stores one wallpaper URI string under a single preferences key, returning a fixed resource URI
 * until one is saved.
 */
package wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helper class for storing strings to {@code SharedPreferences}.
 */

public class WallpaperPrefs {
    private static final String WALLPAPER_KEY = "w1";

    public static String getWallpaper(Context context) {
        return PrefsStore.get(context).getString(
                WALLPAPER_KEY, "android.resource://plmaster.wallpaper.ghost/2131820544");
    }

    public static void setWallpaper(Context context, String uri) {
        SharedPreferences.Editor editor = PrefsStore.get(context).edit();
        editor.putString(WALLPAPER_KEY, uri);
        // apply() updates memory at once and writes to disk asynchronously, so getWallpaper sees
        // the new value immediately.
        editor.apply();
    }
}
