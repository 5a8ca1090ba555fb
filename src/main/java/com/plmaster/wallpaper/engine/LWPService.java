/*
 * Live wallpaper service whose engine plays the video URI stored in WallpaperPrefs on the
 * wallpaper surface. A new muted, endlessly looping ExoPlayer is built when the surface is created
 * and released when it is destroyed. In between, visibility changes only pause or resume it.
 */
package com.plmaster.wallpaper.engine;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import wallpaper.WallpaperPrefs;

public class LWPService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        ExoPlayer player;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            player = new ExoPlayer.Builder(LWPService.this).build();
            player.setVideoSurfaceHolder(holder);
            player.setVolume(0f);
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            player.setMediaItem(MediaItem.fromUri(WallpaperPrefs.getWallpaper(LWPService.this)));
            player.prepare();
            // Playback starts here only if the wallpaper is already showing; later changes arrive
            // through onVisibilityChanged.
            player.setPlayWhenReady(isVisible());
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (player != null)
                player.setPlayWhenReady(visible);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            if (player != null)
                player.release();
            // Clearing the field makes later visibility callbacks skip the released player.
            player = null;
        }
    }
}
