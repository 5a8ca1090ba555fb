/*
 * Builds the home screen, a horizontal ViewPager2 of cards with one WallpaperItem each. The first
 * card is always a Saved entry built from the saved .mp4 names. The remaining cards come, in file
 * order, from the JSON array in the raw wallpapers resource. Each page is a WallpaperItemFragment
 * given a card type and its item. The item list is filled once in onCreate and then read by the
 * adapter.
 */
package com.plmaster.wallpaper;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import app.wallpaper.item.HorizontalSpaceDecoration;
import app.wallpaper.item.ViewPagerUtils;
import app.wallpaper.item.WallpaperItemFragment;
import data.WallpaperItem;
import util.SavedWallpapers;

import plmaster.wallpaper.ghost.R;

public class ActivityMain extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<WallpaperItem> items = new ArrayList<>();
        // The Saved card's image is a fixed resource URI, the same string AppTest calls BUNDLED.
        // Its name list is a snapshot taken at this moment.
        items.add(new WallpaperItem("Saved", "Your saved wallpapers",
                "android.resource://plmaster.wallpaper.ghost/2131820544", SavedWallpapers.getAll(this)));
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // resource as one string.
        try (Scanner scanner = new Scanner(getResources().openRawResource(R.raw.wallpapers)).useDelimiter("\\A")) {
            JSONArray catalogue = new JSONArray(scanner.next());
            for (int i = 0; i < catalogue.length(); i++) {
                // Each entry needs category, quote, imageName and a wallpaperNames string array. A
                // missing key throws JSONException, which is rethrown unchecked and stops the
                // activity from starting.
                JSONObject item = catalogue.getJSONObject(i);
                JSONArray names = item.getJSONArray("wallpaperNames");
                List<String> wallpaperNames = new ArrayList<>();
                for (int j = 0; j < names.length(); j++)
                    wallpaperNames.add(names.getString(j));
                items.add(new WallpaperItem(item.getString("category"), item.getString("quote"),
                        item.getString("imageName"), wallpaperNames));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ViewPager2 viewPager = new ViewPager2(this);
        // Keeps one page on each side of the current one laid out and bound, so the neighbouring
        // cards are drawn beside it.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPageTransformer(ViewPagerUtils.createPageTransformer(this));
        viewPager.addItemDecoration(new HorizontalSpaceDecoration(this));
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                // Card type 0 goes only to position 0, the Saved card, and every catalogue card
                // gets 1.
                return WallpaperItemFragment.newInstance(position == 0 ? 0 : 1, items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        setContentView(viewPager);
    }
}
