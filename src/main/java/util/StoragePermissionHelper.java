/*
 * Checks and requests the external-storage write permission, and checks for or opens this app's
 * live wallpaper through WallpaperManager.
 */
package util;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class StoragePermissionHelper {
    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public static boolean isGranted(Context context) {
        return context.checkSelfPermission(PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The context is cast, so it must be an Activity. The result comes back to that activity's
     * onRequestPermissionsResult with request code 1.
     */
    public static void request(Context activity) {
        ((Activity) activity).requestPermissions(new String[]{PERMISSION}, 1);
    }

    public static boolean isLiveWallpaperSet(Context context) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        // getWallpaperInfo is null when the current wallpaper is not a live one, and that counts
        // as not set.
        return info != null && info.getPackageName().equals(context.getPackageName());
    }

    public static void openLiveWallpaperPicker(Activity activity, ComponentName component) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component);
        activity.startActivity(intent);
    }
}
