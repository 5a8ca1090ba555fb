/*
 * Reads the base URLs for full wallpapers and for thumbnails from string resources; callers append
 * a wallpaper name and a file extension.
 */
package data;

import android.content.Context;

import plmaster.wallpaper.ghost.R;

public class WallpaperStorage {
    public static String getWallpaperBase(Context context) {
        return context.getString(R.string.wallpaper_base);
    }

    public static String getThumbnailBase(Context context) {
        return context.getString(R.string.thumbnail_base);
    }
}
