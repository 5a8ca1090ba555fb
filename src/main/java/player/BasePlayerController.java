/*
 * Owns one ExoPlayer bound to the given PlayerView and calls the overridable onPlaybackStarted
 * when the first video frame renders. Create the controller, call play, then call release once,
 * and do not use the controller afterwards.
 */
package player;

import android.content.Context;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

public class BasePlayerController implements Player.Listener {
    private final PlayerView playerView;
    private final ExoPlayer player;

    public BasePlayerController(Context context, PlayerView playerView) {
        this.playerView = playerView;
        player = new ExoPlayer.Builder(context).build();
        player.addListener(this);
        playerView.setPlayer(player);
    }

    public void play(String uri, boolean loop) {
        player.setMediaItem(MediaItem.fromUri(uri));
        player.setRepeatMode(loop ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
        player.prepare();
        player.play();
    }

    @Override
    public void onRenderedFirstFrame() {
        onPlaybackStarted();
    }

    /** The first frame is on screen. */
    public void onPlaybackStarted() {
    }

    public void release() {
        // Detaching the view first stops it from holding a player that is about to be released.
        playerView.setPlayer(null);
        player.release();
    }
}
