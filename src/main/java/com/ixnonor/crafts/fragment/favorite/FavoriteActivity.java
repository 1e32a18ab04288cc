/*
 * Lists the saved favourites as plain text rows. Gson reads the JSON list from shared preferences
 * into CategoryItem objects. Each row shows the item's title, or its code when the title is empty.
 * A tap starts SecondMainActivity on its player page with the video code, the title and the
 * package name as channel. When the list is empty, a message is shown instead.
 */
package com.ixnonor.crafts.fragment.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.CategoryItem;

import java.util.ArrayList;

/** The saved favourites (as the video page saves them); a tap opens one's video page. */
public class FavoriteActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_favorites);
        ArrayList<CategoryItem> saved = new Gson().fromJson(
                getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("favourites_list", null),
                new TypeToken<ArrayList<CategoryItem>>() {}.getType());
        // Gson returns null for a missing key, so nothing saved becomes an empty list.
        ArrayList<CategoryItem> items = saved != null ? saved : new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        for (CategoryItem item : items) {
            titles.add(item.getTitle() != null && !item.getTitle().isEmpty() ? item.getTitle() : item.getCode());
        }
        ListView list = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText(R.string.favourites_empty);
        // This is decided once in onCreate; the screen does not follow changes made while it stays
        // open.
        setContentView(items.isEmpty() ? empty : list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Positions match because titles was built from items in the same order. A code
            // without the marker is played whole: "abc_shortsVideo_cakes" plays "abc", while "abc"
            // plays "abc".
            CategoryItem item = items.get(position);
            // A short is saved as "<id>_shortsVideo_<category>": its video is <id>.
            startActivity(new Intent(this, SecondMainActivity.class).putExtra("playerfragment", true)
                    .putExtra("code", item.getCode().split("_shortsVideo_")[0]).putExtra("title", item.getTitle())
                    .putExtra("channel", getPackageName()));
        });
    }
}
