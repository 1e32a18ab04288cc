package app.webview;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnonor.crafts.others.CategoryItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A keyed store of items, in insertion order, kept in the app's preferences under its name, with
 * the last JSON reply it was given.
 */
public class ItemStore {
    private final SharedPreferences prefs;
    private final String name;
    private final LinkedHashMap<String, CategoryItem> items;

    ItemStore(SharedPreferences prefs, String name) {
        this.prefs = prefs;
        this.name = name;
        LinkedHashMap<String, CategoryItem> saved = null;
        try {
            saved = new Gson().fromJson(prefs.getString(name + "_items", null),
                    new TypeToken<LinkedHashMap<String, CategoryItem>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        items = saved != null ? saved : new LinkedHashMap<>();
    }

    public String getCachedJson() {
        return prefs.getString(name + "_json_main", null);
    }

    public void saveJson(String json, String key) {
        prefs.edit().putString(name + "_json_" + key, json).apply();
    }

    public ArrayList<CategoryItem> getItems() {
        return new ArrayList<>(items.values());
    }

    public boolean contains(String key) {
        return items.containsKey(key);
    }

    public void putItem(String key, CategoryItem item) {
        items.put(key, item);
        persist();
    }

    public void remove(String key, CategoryItem item) {
        items.remove(key);
        persist();
    }

    private void persist() {
        prefs.edit().putString(name + "_items", new Gson().toJson(items)).apply();
    }
}
