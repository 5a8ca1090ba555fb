/*
 * Saves the chosen wallpaper path, tries to show a Unity interstitial ad, and then either finishes
 * the activity or sends the user to the live wallpaper setup. setWallpaperPath resets the ad flags
 * and starts SDK initialization, whose callback loads the ad. openWallpaper requests the ad and
 * shows a progress dialog with a 3-second fallback timer. Ad completion, ad show failure or the
 * timer can each call finishOrOpenWallpaper, which cancels the timer and dismisses the dialog. The
 * flags adLoaded, adLoadFailed and adShowRequested are shared between the SDK callbacks and
 * showAd, so an ad that loads after the request is shown at once.
 */
package app.openad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.os.Handler;
import android.widget.Toast;

import com.plmaster.wallpaper.MyAplication;
import com.plmaster.wallpaper.engine.LWPService;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import util.StoragePermissionHelper;

import wallpaper.ActivityUtils;
import wallpaper.WallpaperPrefs;

import plmaster.wallpaper.ghost.R;

public class OpenWallpaperHelper {
    private Activity activity;
    private final String adPlacementId = "OpenLWP";
    /**
     * Set by the load listener; the next showAd call clears it and starts one new load.
     */
    private boolean adLoadFailed;
    private boolean adLoaded;
    /**
     * Set when a show is requested before the ad has loaded, so the load callback shows it; the
     * timer clears it so an ad that loads after the fallback is not shown.
     */
    private boolean adShowRequested;
    private String wallpaperPath;
    private Handler handler;
    private ProgressDialog loadingDialog;
    /**
     * When true, the end step moves the task to the back and finishes the activity instead of
     * opening the wallpaper picker.
     */
    private boolean finishAfterOpen;

    public OpenWallpaperHelper(Activity activity) {
        this(activity, false);
    }
    public OpenWallpaperHelper(Activity activity, boolean finishAfterOpen) {
        this.activity = activity;
        this.finishAfterOpen = finishAfterOpen;
    }
    /**
     * Cancels the delayed fallback and closes the dialog; call this when the activity goes away so
     * the timer does not run against it.
     */
    public void release() {
        cancelPending();
    }
    public void hideLoading() {
        dismissDialog();
    }
    private void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // dismiss throws IllegalArgumentException when the dialog's window is already detached
            // from the window manager; it is logged and ignored.
            try {
                loadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
    public void setWallpaperPath(String path) {
        this.wallpaperPath = path;
        // Each new path resets the ad flags and initializes again, so a fresh ad is loaded for it.
        initAds();
    }
    public void openWallpaper() {
        // The path is stored before the ad flow starts, so it is saved even if the flow stops
        // early.
        WallpaperPrefs.setWallpaper(activity, wallpaperPath);
        showAd();
        // A showing dialog means an earlier call's timer is still pending; returning avoids a
        // second dialog and a second timer.
        if (loadingDialog != null && loadingDialog.isShowing())
            return;
        // Indeterminate and not cancelable, so the user waits until the ad or the 3-second timer
        // moves on.
        loadingDialog = ProgressDialog.show(activity, "", "Loading... Please wait...", true, false);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Cleared first so an ad that loads after the timeout is not shown over the next
                // screen.
                adShowRequested = false;
                if (!activity.getWindow().getDecorView().getRootView().isShown())
                    return;
                finishOrOpenWallpaper();
            }
        }, 3000);
    }
    private void initAds() {
        adLoadFailed = adLoaded = adShowRequested = false;
        IUnityAdsInitializationListener initializationListener = new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                loadAd();
            }
            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
            }
        };
        // A failed initialization is ignored; adLoaded stays false, so only the timer moves the
        // flow forward.
        UnityAds.initialize(activity, activity.getResources().getString(R.string.unity_ads), MyAplication.testMode, initializationListener);
    }
    /*unity ads*/
    private void loadAd() {
        UnityAds.load(adPlacementId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                adLoaded = true;
                // Covers a load that finishes after openWallpaper has already asked for the ad.
                if (adShowRequested)
                    showAd();
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                adLoadFailed = true;
            }
        });
    }
    private void showAd() {
        if (adLoadFailed) {
            adLoadFailed = false;
            loadAd();
        }
        adShowRequested = true;
        // Not loaded yet: the request is kept in adShowRequested, and either the load callback or
        // the timer continues.
        if (!adLoaded)
            return;
        if (activity == null || activity.isFinishing())
            return;
        IUnityAdsShowListener unityAdsShowListener = new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                // Failure and completion both end in the same step, so the flow never waits on an
                // ad that could not be shown.
                finishOrOpenWallpaper();
            }
            @Override
            public void onUnityAdsShowStart(String placementId) {
            }
            @Override
            public void onUnityAdsShowClick(String placementId) {
            }
            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                finishOrOpenWallpaper();
            }
        };
        UnityAds.show(activity, adPlacementId, unityAdsShowListener);
    }
    private void finishOrOpenWallpaper() {
        // Cancelling first stops the timer from running this step a second time after the ad has
        // ended.
        cancelPending();
        ActivityUtils.schedule(activity, 2520);
        if (finishAfterOpen) {
            if (activity != null && !activity.isFinishing()) {
                activity.moveTaskToBack(true);
                activity.finish();
            }

        } else {
            // If the app's live wallpaper is already active only a toast is shown; otherwise the
            // system picker opens with LWPService preselected.
            if (StoragePermissionHelper.isLiveWallpaperSet(activity)) {
                Toast.makeText(activity, "New Live Wallpaper!", Toast.LENGTH_LONG).show();
            } else {
                StoragePermissionHelper.openLiveWallpaperPicker(activity, new ComponentName(activity, LWPService.class));
            }
        }
    }
    private void cancelPending() {
        if (handler != null) {
            // Passing null removes every pending runnable on this handler, including the 3-second
            // fallback.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        dismissDialog();
    }
}
