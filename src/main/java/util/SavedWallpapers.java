/*
 * Keeps downloaded wallpaper videos in a folder named after the package at the root of external
 * storage, and lists them by name.
 */
package util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Wallpaper videos saved in the app's folder on external storage. */
public class SavedWallpapers {
    private static File folder(Context context) {
        return new File(Environment.getExternalStorageDirectory(), context.getPackageName());
    }

    public static File getFile(Context context, String name) {
        return new File(folder(context), name);
    }

    public static List<String> getAll(Context context) {
        List<String> names = new ArrayList<>();
        // list() returns null when the folder does not exist yet, and that gives an empty list.
        // Names are sorted so list positions are stable, for example a.mp4 before b.mp4.
        String[] files = folder(context).list();
        if (files != null) {
            for (String name : files) {
                if (name.endsWith(".mp4"))
                    names.add(name);
            }
        }
        Collections.sort(names);
        return names;
    }

    /** Downloads the video into the folder; call it off the main thread. */
    public static File save(Context context, String url) throws IOException {
        File file = getFile(context, Uri.parse(url).getLastPathSegment());
        folder(context).mkdirs();
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }
}
