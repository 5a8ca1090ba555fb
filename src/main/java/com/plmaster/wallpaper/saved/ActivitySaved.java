/*
 * Lists the saved .mp4 files by name, in sorted order, and opens a tapped one in
 * ActivityWallpaper.
 */
package com.plmaster.wallpaper.saved;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.plmaster.wallpaper.livewallpaper.ActivityWallpaper;

import java.util.List;

import util.SavedWallpapers;

public class ActivitySaved extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> names = SavedWallpapers.getAll(this);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String uri = Uri.fromFile(SavedWallpapers.getFile(this, names.get(position))).toString();
            Intent intent = new Intent(this, ActivityWallpaper.class);
            intent.putExtra("u1", uri);
            intent.putExtra("u2", uri);
            intent.putExtra("u3", uri);
            startActivity(intent);
        });
        setContentView(listView);
    }
}
