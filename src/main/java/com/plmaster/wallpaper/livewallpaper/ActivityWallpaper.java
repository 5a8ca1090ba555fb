/*
 * Previews one wallpaper and lets the user set it. The still from extra u2 covers a looping video
 * from u3 until the first frame renders. The button passes a local path to OpenWallpaperHelper. A
 * local video is used as given; a remote one is first downloaded into the saved folder on a
 * background thread, and the button stays disabled until its path is known.
 */
package com.plmaster.wallpaper.livewallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.media3.ui.PlayerView;

import java.io.File;
import java.io.IOException;

import app.openad.OpenWallpaperHelper;
import app.wallpaper.item.WallpaperItemFragment;
import player.BasePlayerController;
import util.SavedWallpapers;

public class ActivityWallpaper extends Activity {
    private BasePlayerController playerController;
    private OpenWallpaperHelper openWallpaperHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String video = getIntent().getStringExtra("u3");
        FrameLayout layout = new FrameLayout(this);
        PlayerView playerView = new PlayerView(this);
        playerView.setUseController(false);
        layout.addView(playerView);
        ImageView imageView = new ImageView(this);
        layout.addView(imageView);
        WallpaperItemFragment.loadCachedImage(this, getIntent().getStringExtra("u2"), imageView);
        Button button = new Button(this);
        button.setText("Set wallpaper");
        // -2 is WRAP_CONTENT for both sides. The button is the layout's third child, which AppTest
        // clicks by index.
        layout.addView(button, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(layout);

        playerController = new BasePlayerController(this, playerView) {
            @Override
            public void onPlaybackStarted() {
                // Called once the first video frame is on screen, so the still covers the player
                // until then.
                imageView.setVisibility(View.GONE);
            }
        };
        playerController.play(video, true);
        openWallpaperHelper = new OpenWallpaperHelper(this);
        button.setOnClickListener(view -> openWallpaperHelper.openWallpaper());
        if (!video.startsWith("http")) {
            openWallpaperHelper.setWallpaperPath(video);
            return;
        }
        button.setEnabled(false);
        new Thread(() -> {
            try {
                File file = SavedWallpapers.save(this, video);
                runOnUiThread(() -> {
                    openWallpaperHelper.setWallpaperPath(file.getPath());
                    button.setEnabled(true);
                });
            } catch (IOException e) {
                // If the download fails, only the stack trace is printed and the button stays
                // disabled.
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        playerController.release();
        openWallpaperHelper.release();
        super.onDestroy();
    }
}
