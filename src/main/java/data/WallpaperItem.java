/*
 * Holds one home-screen card: category title, quote, image URI and wallpaper names. The fields are
 * final, but the list is the caller's own object, not a copy.
 */
package data;

import java.util.List;

public class WallpaperItem {
    public final String category;
    public final String quote;
    public final String imageName;
    public final List<String> wallpaperNames;

    public WallpaperItem(String category, String quote, String imageName, List<String> wallpaperNames) {
        this.category = category;
        this.quote = quote;
        this.imageName = imageName;
        this.wallpaperNames = wallpaperNames;
    }
}
