/*
 * One pager page for a wallpaper category, or for the saved wallpapers when viewType is 0, with a
 * still background, a video preview, a quote and a wallpaper count. onCreate reads the arguments
 * written by newInstance, and onViewCreated binds the views and loads the background through the
 * image cache. onResume starts the video and, for category pages, prefetches thumbnails, while
 * onPause releases the player. The background hides while the video plays and shows again when the
 * player is released. A click opens the gallery, the saved list or the wallpaper screen, depending
 * on viewType.
 */
package app.wallpaper.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.media3.ui.PlayerView;

import com.plmaster.wallpaper.gallery.ActivityGallery;
import com.plmaster.wallpaper.livewallpaper.ActivityWallpaper;
import com.plmaster.wallpaper.saved.ActivitySaved;

import java.util.ArrayList;
import java.util.List;

import image.ImageCache;
import com.bumptech.glide.Glide;

import data.WallpaperItem;
import data.WallpaperStorage;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import player.BasePlayerController;

import util.SavedWallpapers;
import util.StoragePermissionHelper;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import plmaster.wallpaper.ghost.R;

public class WallpaperItemFragment extends Fragment implements View.OnClickListener {
    /**
     * Caps the thumbnail prefetch; a 25-name category prefetches only the first 10.
     */
    private final int maxItems = 10;
    private PlayerView playerView;
    private TextView countView;
    private ImageView backgroundView;
    private TextView quoteView;
    private ThumbnailVideoPlayer videoController;
    /**
     * Comes from the arguments; on a saved page, onStart may replace it with the current saved
     * list.
     */
    private List<String> wallpaperNames;
    /**
     * The last URL handed to a loader; the gallery gets it as extra "f3".
     */
    private String imageUrl;
    private int viewType;
    private String category;
    private String quote;
    private String imageName;

    private void saveThumbnails() {
        if (wallpaperNames == null || wallpaperNames.size() < 1)
            return;
        for (int i = 0; i < Math.min(maxItems, wallpaperNames.size()); i++) {
            // Each thumbnail URL is the storage thumbnail base, then the wallpaper name, then
            // ".webp".
            String thumbnailUrl = WallpaperStorage.getThumbnailBase(requireContext()) + wallpaperNames.get(i) + ".webp";
            ImageCache.prefetch(requireContext(), thumbnailUrl);
        }
    }

    private void loadBackground() {
        // the bundled resource is loaded directly, other images go through the cache
        if (imageName.equals("android.resource://plmaster.wallpaper.ghost/2131820544")) {
            loadImageUrl(requireContext(), "android.resource://plmaster.wallpaper.ghost/2131820544", backgroundView);
        } else {
            // Built from the same name as the video URL in startPlayer, with ".jpg" in place of
            // ".mp4".
            loadImageOrCache(requireContext(), WallpaperStorage.getWallpaperBase(requireContext()) + imageName + ".jpg", backgroundView);
        }
    }

    private void bindViews(View view) {
        playerView = view.findViewById(R.id.activity_main_item_video);
        // The video surface and the background share one click handler, so the page responds
        // whether or not the video is on screen.
        playerView.getVideoSurfaceView().setOnClickListener(this);
        backgroundView = view.findViewById(R.id.activity_main_item_background);
        backgroundView.setOnClickListener(this);
        quoteView = view.findViewById(R.id.activity_main_item_tv_quote);
        quoteView.setText(quote);
        countView = view.findViewById(R.id.activity_main_item_tv_count);
        // Singular only for exactly one; 0 shows as "0 wallpapers".
        countView.setText(wallpaperNames.size() == 1 ? "1 wallpaper" : wallpaperNames.size() + " wallpapers");
    }

    private void loadImageUrl(Context context, String imageUrl, ImageView imageView) {
        this.imageUrl = imageUrl;
        // Loads straight through Glide without ImageCache; frame(0L) asks for the first frame when
        // the source is a video.
        Glide.with(context).load(imageUrl).transition(DrawableTransitionOptions.withCrossFade(500)).skipMemoryCache(true).apply(new RequestOptions().frame(0L)).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView);
    }

    private void loadImageOrCache(Context context, String imageUrl, ImageView imageView) {
        this.imageUrl = imageUrl;
        loadCachedImage(context, imageUrl, imageView);
    }

    /**
     * On a cache hit Glide loads the stored local path; otherwise it loads the URL and stores the
     * decoded bitmap in ImageCache when it arrives.
     */
    public static void loadCachedImage(final Context context, final String imageUrl, final ImageView imageView) {
        if (ImageCache.isCached(context, imageUrl)) {
            String cachedPath = ImageCache.getCachedPath(context, imageUrl);
            Glide.with(context).load(cachedPath).transition(DrawableTransitionOptions.withCrossFade(500)).skipMemoryCache(true).apply(new RequestOptions().frame(0L)).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView);
        } else {
            RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // The bundled resource is never written to the cache, and only BitmapDrawable
                    // results can be stored.
                    if (!imageUrl.contains("android.resource://plmaster.wallpaper.ghost/2131820544")) {
                        if (resource instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            ImageCache.save(context, imageUrl, bitmap);
                        }
                    }
                    // Returning false lets Glide still place the image into the view.
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }
            };
            Glide.with(context).load(imageUrl).transition(DrawableTransitionOptions.withCrossFade(500)).apply(new RequestOptions().frame(0L)).skipMemoryCache(true).listener(requestListener).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView);
        }
    }

    public static WallpaperItemFragment newInstance(int viewType, WallpaperItem item) {
        WallpaperItemFragment fragment = new WallpaperItemFragment();
        Bundle args = new Bundle();
        args.putInt("f0", viewType);
        args.putString("f1", item.category);
        args.putString("f2", item.quote);
        args.putString("f3", item.imageName);
        // Copied into an ArrayList so the Bundle can hold it as Serializable; onCreate reads it
        // back with getStringArrayList under the same "f4" key.
        args.putSerializable("f4", new ArrayList<>(item.wallpaperNames));
        fragment.setArguments(args);
        return fragment;
    }

    private void releasePlayer() {
        if (videoController != null) {
            videoController.release();
        }
        // Set to null so a second release does nothing.
        videoController = null;
    }

    private void startPlayer() {
        // A new controller is made on every resume and released in onPause, so at most one plays
        // at a time.
        videoController = new ThumbnailVideoPlayer(requireContext(), playerView);
        if (imageName.equals("android.resource://plmaster.wallpaper.ghost/2131820544")) {
            videoController.play("android.resource://plmaster.wallpaper.ghost/2131820544", true);
        } else {
            String videoUrl = WallpaperStorage.getWallpaperBase(requireContext()) + imageName + ".mp4";
            videoController.play(videoUrl, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Thumbnails are prefetched only for category pages.
        if (viewType != 0) {
            saveThumbnails();
        }
        startPlayer();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (viewType == 0) {
            List<String> savedList = SavedWallpapers.getAll(requireContext());
            // Only the sizes are compared, so the list and count refresh when the number of saved
            // wallpapers changes.
            if (wallpaperNames.size() != savedList.size()) {
                wallpaperNames = savedList;
                countView.setText(wallpaperNames.size() == 1 ? "1 wallpaper" : wallpaperNames.size() + " wallpapers");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        loadBackground();
    }

    @Override
    public void onClick(View view) {
        // Category pages need storage permission; without it, a request is made and the click ends
        // there.
        if (viewType != 0 && !StoragePermissionHelper.isGranted(requireContext())) {
            StoragePermissionHelper.request(requireContext());
            return;
        }
        if (viewType == 0) { // saved view: the list for several items, the wallpaper itself otherwise
            // More than one saved wallpaper opens the saved list; one or none opens the wallpaper
            // screen with the bundled resource URI in all three extras.
            if (wallpaperNames.size() > 1) {
                startActivity(new Intent(requireActivity(), ActivitySaved.class));
            } else {
                Intent wallpaperActivity = new Intent(requireActivity(), ActivityWallpaper.class);
                String bundledWallpaper = "android.resource://plmaster.wallpaper.ghost/2131820544";
                wallpaperActivity.putExtra("u1", bundledWallpaper);
                wallpaperActivity.putExtra("u2", bundledWallpaper);
                wallpaperActivity.putExtra("u3", bundledWallpaper);
                startActivity(wallpaperActivity);
            }
        } else { // category view: open the gallery
            Intent intent = new Intent(requireActivity(), ActivityGallery.class);
            intent.putExtra("f1", category);
            intent.putExtra("f2", quote);
            intent.putExtra("f3", imageUrl);
            // Copied into an ArrayList so it can be put as a Serializable extra.
            intent.putExtra("f4", new ArrayList<>(wallpaperNames));
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance always sets arguments; without them every field keeps its default.
        if (getArguments() != null) {
            viewType = getArguments().getInt("f0");
            category = getArguments().getString("f1");
            quote = getArguments().getString("f2");
            imageName = getArguments().getString("f3");
            wallpaperNames = getArguments().getStringArrayList("f4");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_main_item, container, false);
    }

    /**
     * Ties the player to the page's background, hiding the still image during playback and showing
     * it again on release, and counts each start in ActivityGallery.playCount.
     */
    private class ThumbnailVideoPlayer extends BasePlayerController {

        public ThumbnailVideoPlayer(Context context, PlayerView playerView) {
            super(context, playerView);
        }

        @Override
        public void onPlaybackStarted() {
            backgroundView.setVisibility(View.GONE);
            ActivityGallery.playCount++;
            super.onPlaybackStarted();
        }

        @Override
        public void release() {
            // Shown again before the player is released, so the still image covers the page
            // whenever no video plays.
            backgroundView.setVisibility(View.VISIBLE);
            super.release();
        }
    }
}
