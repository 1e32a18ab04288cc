package app.webview;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnonor.crafts.others.CategoryItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.function.Function;

/**
 * A keyed store of items, in insertion order, kept in the app's preferences as a list under
 * "&lt;name&gt;_list" (each item's key is worked out from the item), with the last JSON reply it
 * was given. Each access reads the preferences, so every store of one name sees the same items.
 */
public class ItemStore {
    private final SharedPreferences prefs;
    private final String name;
    private final Function<CategoryItem, String> keyOf;

    ItemStore(SharedPreferences prefs, String name, Function<CategoryItem, String> keyOf) {
        this.prefs = prefs;
        this.name = name;
        this.keyOf = keyOf;
    }

    private LinkedHashMap<String, CategoryItem> items() {
        LinkedHashMap<String, CategoryItem> items = new LinkedHashMap<>();
        try {
            ArrayList<CategoryItem> saved = new Gson().fromJson(prefs.getString(name + "_list", null),
                    new TypeToken<ArrayList<CategoryItem>>() {}.getType());
            if (saved != null) {
                for (CategoryItem item : saved) {
                    items.put(keyOf.apply(item), item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    public String getCachedJson() {
        return prefs.getString(name + "_json_main", null);
    }

    public void saveJson(String json, String key) {
        prefs.edit().putString(name + "_json_" + key, json).apply();
    }

    public ArrayList<CategoryItem> getItems() {
        return new ArrayList<>(items().values());
    }

    public boolean contains(String key) {
        return items().containsKey(key);
    }

    public void putItem(String key, CategoryItem item) {
        LinkedHashMap<String, CategoryItem> items = items();
        items.put(key, item);
        persist(items);
    }

    public void remove(String key, CategoryItem item) {
        LinkedHashMap<String, CategoryItem> items = items();
        items.remove(key);
        persist(items);
    }

    private void persist(LinkedHashMap<String, CategoryItem> items) {
        prefs.edit().putString(name + "_list", new Gson().toJson(items.values())).apply();
    }
}
