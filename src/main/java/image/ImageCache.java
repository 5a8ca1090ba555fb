/*
 * Stores downloaded images as PNG files named after their URL and fills that store in the
 * background with Glide. Callers check isCached, read getCachedPath, or call prefetch, which
 * downloads only when no file exists yet.
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/** Images kept on disk in the app's cache folder, one file per URL. */
public class ImageCache {
    private static File file(Context context, String url) {
        // nameUUIDFromBytes gives the same UUID for the same URL bytes, so each URL always maps to
        // one file under cache/images.
        return new File(new File(context.getCacheDir(), "images"), UUID.nameUUIDFromBytes(url.getBytes()) + ".png");
    }

    public static boolean isCached(Context context, String url) {
        return file(context, url).exists();
    }

    public static String getCachedPath(Context context, String url) {
        return file(context, url).getAbsolutePath();
    }

    public static void save(Context context, String url, Bitmap bitmap) {
        File file = file(context, url);
        // Creates the images folder on the first save. If the folder cannot be made, opening the
        // stream fails and the catch runs.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Removes a partly written file so isCached does not report a broken image.
            file.delete();
        }
    }

    public static void prefetch(final Context context, final String url) {
        if (isCached(context, url))
            return;
        // The application context ties the request to the app rather than to an activity, so
        // closing a screen does not cancel it.
        Glide.with(context.getApplicationContext()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                save(context, url, resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
