/*
 * Shows one category: its title, quote, header image and a three-column grid of thumbnails, all
 * taken from the launching intent's extras f1 to f4. Every cell and every tap builds URLs by
 * appending a wallpaper name and an extension to the two base URLs from WallpaperStorage. A tap
 * opens ActivityWallpaper with the thumbnail, still and video URLs for that name.
 */
package com.plmaster.wallpaper.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.plmaster.wallpaper.livewallpaper.ActivityWallpaper;

import java.util.List;

import app.wallpaper.item.ViewPagerUtils;
import app.wallpaper.item.WallpaperItemFragment;
import data.WallpaperStorage;

public class ActivityGallery extends Activity {
    public static int playCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // f4 holds the category's wallpaper names, and grid position n stands for names.get(n)
        // throughout.
        List<String> names = getIntent().getStringArrayListExtra("f4");
        String thumbnailBase = WallpaperStorage.getThumbnailBase(this);
        String wallpaperBase = WallpaperStorage.getWallpaperBase(this);
        setTitle(getIntent().getStringExtra("f1"));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView quoteView = new TextView(this);
        layout.addView(quoteView);
        ImageView imageView = new ImageView(this);
        // The header image is full width and 300 pixels tall. Children are added in the order
        // quote, image, grid, and AppTest reaches them by those indexes.
        layout.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, 300);
        WallpaperItemFragment.loadCachedImage(this, getIntent().getStringExtra("f3"), imageView);
        GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        // The layout id 0 is never inflated, because getView builds every cell itself.
        gridView.setAdapter(new ArrayAdapter<String>(this, 0, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView thumbnail = new ImageView(getContext());
                WallpaperItemFragment.loadCachedImage(getContext(), thumbnailBase + names.get(position) + ".webp", thumbnail);
                return thumbnail;
            }
        });
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, ActivityWallpaper.class);
            // For the name house_02 the three extras are thumbnailBase plus house_02.webp, then
            // wallpaperBase plus house_02.jpg and house_02.mp4. ActivityWallpaper shows u2 as the
            // still and plays u3.
            intent.putExtra("u1", thumbnailBase + names.get(position) + ".webp");
            intent.putExtra("u2", wallpaperBase + names.get(position) + ".jpg");
            intent.putExtra("u3", wallpaperBase + names.get(position) + ".mp4");
            startActivity(intent);
        });
        layout.addView(gridView);
        setContentView(layout);
        ViewPagerUtils.showQuote(quoteView, getIntent().getStringExtra("f2"));
    }
}
