/*
 * Tests the home screen against the content ContentServer serves. The tests cover the splash
 * opening home with the served categories, the menu's three screens, merging a saved favourites
 * list into the cache, and starting without network. The server starts once for the class. Every
 * test first saves English as the chosen language and ends with the server back online, so the
 * offline test leaves nothing behind. Preferences live in the file named after the package.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import app.assistant.AssistantFragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.TestSupport;
import com.ixnonor.crafts.animegenerator.AnimeGeneratorActivity;
import com.ixnonor.crafts.fragment.streak.StreakActivity;
import com.ixnonor.crafts.others.CategoryItem;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void languageChosen() {
        prefs.edit().putString("languageset", "en").commit();
    }

    @After
    public void online() {
        ContentServer.setOffline(false);
    }

    private static CategoryItem item(String name) {
        // Only name and title are set; the rest of the item keeps its defaults.
        CategoryItem item = new CategoryItem();
        item.setName(name);
        item.setTitle(name);
        return item;
    }

    @Test
    public void splashOpensHomeWithTheServedCategoriesInOrder() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent[] next = new Intent[1];
        TestSupport.waitFor("the splash to open home", () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        RecyclerView grid = main.findViewById(R.id.homebanner_grid);
        // The adapter is null until the reply is handled, and four is the count of categories
        // served.
        TestSupport.waitFor("the categories", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("Paper crafts", "Knitting", "Painting", "Woodwork"), TestSupport.titles(grid));
        assertNotNull(main.appHelper.cache.getCachedJson());
        // The first category is not a tag; the app's own tags follow, each run sorted.
        assertEquals(Arrays.asList("Knitting", "Painting", "Woodwork", "knitting", "painting", "paper", "wood"),
                main.selectedTags);
    }

    @Test
    public void menuItemsOpenTheStreaksTheArtGeneratorAndTheAssistant() {
        // Signed out, the assistant shows its login layout, as asserted further down.
        FirebaseAuth.getInstance().signOut();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] items = {R.id.menu_streaks, R.id.menu_anime, R.id.menu_assistant};
        Class<?>[] screens = {StreakActivity.class, AnimeGeneratorActivity.class, SecondMainActivity.class};
        Intent opened = null;
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            // Each click's Intent is taken from the queue before the next click, so opened ends as
            // the assistant's Intent.
            opened = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
        SecondMainActivity assistant = Robolectric.buildActivity(SecondMainActivity.class, opened).setup().get();
        assertTrue(assistant.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof AssistantFragment);
        assertEquals(View.VISIBLE, assistant.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.GONE, assistant.findViewById(R.id.check_internet_layout).getVisibility());
        WebView page = assistant.findViewById(R.id.assistantWebView);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://assistant-chat.example/?userId="));
    }

    @Test
    public void savedListIsMergedIntoTheCacheAndWrittenBack() {
        prefs.edit().putString("favslist", new Gson().toJson(Arrays.asList(item("Knitting"), item("Origami")))).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits on the item that is only saved, since Knitting is also among the served
        // categories; the cache is queried by upper-case name.
        TestSupport.waitFor("the merge", () -> main.appHelper.cache.contains("ORIGAMI"));
        assertTrue(main.appHelper.cache.contains("KNITTING"));
        CategoryItem[] saved = new Gson().fromJson(prefs.getString("favslist", null), CategoryItem[].class);
        // What is written back equals the cache's items, in the same order.
        assertEquals(main.appHelper.cache.getItems(), Arrays.asList(saved));
    }

    @Test
    public void withoutNetworkTheCachedListWaitsBehindTheOfflineDialog() {
        ContentServer.setOffline(true);
        // Both the server and the device report no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = empty.findViewById(R.id.homebanner_grid);
        // With nothing cached and no network, the grid gets no adapter and the loading layout
        // stays shown.
        assertNull(grid.getAdapter());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.progr_layout).getVisibility());

        // One cached category is saved under cache_json_main before the second start.
        prefs.edit().putString("cache_json_main", "[{\"category\":\"Cached\",\"imgurl\":\"\",\"deeplinkurl\":\"c\"}]").apply();
        MainActivity cached = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.No_internet_connection_21), shadowOf(dialog).getTitle().toString());
        // Even with a cached list, the grid stays without an adapter while the offline dialog is
        // shown.
        assertNull(((RecyclerView) cached.findViewById(R.id.homebanner_grid)).getAdapter());
    }
}
