/*
 * Tests the way from a home category to its tiles, and from a tile through the full-screen ad's
 * popup to the video page. Further tests cover a failing tile request, a deep link, an ad that
 * fails to show, the daily video streak, the menu, and the popup for a user who turned premium.
 * The static helpers are shared steps. laidOut lays a list out tall enough to bind its rows,
 * titles reads their category_title texts, and shownTiles finds the tile list in main_container.
 * continueToVideoPage answers the popup and builds the page's activity, from which page pulls the
 * fragment.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.AdError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.TestSupport;
import com.ixnonor.crafts.fragment.CookbookWebViewFragment;
import com.ixnonor.crafts.fragment.TileListFragment;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.onboarding_activity.AdsAfterPurchaseDialog;
import com.ixnonor.crafts.onboarding_activity.PopupDialog;
import com.ixnonor.crafts.others.CategoryItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPageTest {
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void languageChosen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.ixnonor.crafts", 0).edit().putString("languageset", "en").commit();
    }

    static RecyclerView laidOut(RecyclerView list) {
        // An 8000-pixel height lets every row of these short lists be laid out and bound, so
        // findViewHolderForAdapterPosition returns a holder; a row beyond that height would give
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) laidOut(list).findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.category_title)).getText().toString());
        }
        return titles;
    }

    static RecyclerView shownTiles(MainActivity main) {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // Null until the shown fragment is a TileListFragment with its view created, which lets
        // waitFor poll on it.
        return shown instanceof TileListFragment && shown.getView() != null ? shown.getView().findViewById(R.id.rv) : null;
    }

    /** After the ad, the popup's "continue" opens the video page: SecondMainActivity with the page's fragment. */
    static CookbookWebViewFragment continueToVideoPage(MainActivity main, String code) {
        TestSupport.waitFor("the popup after the ad", () -> ShadowDialog.getLatestDialog() instanceof PopupDialog);
        // Only the latest dialog is clicked; the asserts then pin the started Intent to
        // SecondMainActivity with the expected code.
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_continue).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(code, next.getStringExtra("code"));
        return page(Robolectric.buildActivity(SecondMainActivity.class, next).setup().get());
    }

    static CookbookWebViewFragment page(SecondMainActivity second) {
        // The page is the primary navigation fragment in the child fragment manager of the
        // fragment in fragment_container_view.
        return (CookbookWebViewFragment) second.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void aCategoryShowsTheServedTilesAndATileOpensItsVideoPageAfterTheAd() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.homebanner_grid);
        TestSupport.waitFor("the categories", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
        // Position 0 is the first served category; its tiles and page code are checked below.
        laidOut(grid).findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.waitFor("the tiles", () -> shownTiles(main) != null && shownTiles(main).getAdapter() != null);
        assertEquals(Arrays.asList("Time 15 min", "Fold the sheet in half", "Open the boat"), titles(shownTiles(main)));

        // Position 1 is the second tile, Fold the sheet in half; tapping it shows the ad and then
        // the popup.
        laidOut(shownTiles(main)).findViewHolderForAdapterPosition(1).itemView.performClick();
        CookbookWebViewFragment page = continueToVideoPage(main, "paper");
        assertTrue(page.getArguments().getString("url").startsWith("file:///android_asset/player/playUnified.html?code=paper&"));
        // The ad's showing is confirmed through the analytics event it logs.
        assertTrue(FirebaseAnalytics.getInstance(main).getLoggedEvents().stream()
                .anyMatch(e -> e.first.equals("FullScreenAdShownMain")));
    }

    @Test
    public void aFailedTileRequestHidesTheLoadingViewAndSaysSo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A category whose URL the server does not know makes the tile request fail.
        CategoryItem missing = new CategoryItem();
        missing.setName("Missing");
        missing.setUrl("no-such-category");
        main.openCategory(missing);
        TestSupport.waitFor("the tiles screen", () -> shownTiles(main) != null);
        // The loading view is read once the tile screen exists, and it must turn GONE after the
        // failure.
        View loading = main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView().findViewById(R.id.progressView);
        TestSupport.waitFor("the failed request", () -> loading.getVisibility() == View.GONE);
        assertEquals(main.getString(R.string.check_connection_22), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeepLinkOpensTheMatchingHomeTileFromCats() {
        // The link extra leads to the home tile whose code is clay-pot, showing a two-item tile
        // list first.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("link", "clay-pot");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        TestSupport.waitFor("the home tiles", () -> shownTiles(main) != null && shownTiles(main).getAdapter() != null);
        assertEquals(2, shownTiles(main).getAdapter().getItemCount());
        continueToVideoPage(main, "clay-pot");
        // The deep link is cleared once used, so it is not followed again.
        assertEquals("", main.deepLink);
    }

    @Test
    public void anAdThatFailsToShowOpensTheVideoPageAtOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The callback is built and failed directly, with no ad; the page opens with the code
        // passed in, wood.
        new MainActivity.FullScreenAdCallback(main, "wood", "Woodwork", true, false)
                .onAdFailedToShowFullScreenContent(new AdError(3, "not shown"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("wood", next.getStringExtra("code"));
    }

    @Test
    public void theVideoStreakRisesOncePerCalendarDay() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.ixnonor.crafts", Context.MODE_PRIVATE);
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // A count of 4 with a last click a year ago: the first visit raises it to 5, and a second
        // visit on the same day leaves it at 5.
        prefs.edit().putInt("VideoStreakCount", 4).putLong("StreakLastClickTime", lastYear.getTimeInMillis()).commit();
        Intent video = new Intent(RuntimeEnvironment.getApplication(), SecondMainActivity.class)
                .putExtra("playerfragment", true).putExtra("code", "paper").putExtra("title", "Paper");
        Robolectric.buildActivity(SecondMainActivity.class, video).setup();
        assertEquals(5, prefs.getInt("VideoStreakCount", 0));
        Robolectric.buildActivity(SecondMainActivity.class, video).setup();
        assertEquals(5, prefs.getInt("VideoStreakCount", 0));
    }

    @Test
    public void theMenuOpensTheFavouritesAndTheRandomCategory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The random choice needs the categories cached before the menu item is handled.
        TestSupport.waitFor("the cached categories", () -> main.appHelper.cache.getCachedJson() != null);
        // The saved name picks Painting, whose first tile reads Time 45 min.
        main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE).edit().putString("randomCategory", "Painting").commit();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.random));
        TestSupport.waitFor("the random category's tiles", () -> shownTiles(main) != null && shownTiles(main).getAdapter() != null);
        assertEquals("Time 45 min", titles(shownTiles(main)).get(0));
        // Favourites opens FavoriteActivity, read from the queue of started Intents.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.favorites));
        assertEquals(FavoriteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUserWhoBecamePremiumIsToldOnceThatTheAdsAreOver() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences prefs = main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE);
        // Premium is set after the home screen starts and before the popup is made.
        prefs.edit().putBoolean("premiumapp", true).commit();
        boolean[] wentOn = {false};
        PopupDialog popup = new PopupDialog(main, main, 1080, () -> wentOn[0] = true);
        popup.show();
        popup.findViewById(R.id.popup_continue).performClick();
        // While premium, continue shows the ads-are-over dialog instead of going on.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdsAfterPurchaseDialog);
        assertFalse(prefs.getBoolean("adsFinishPopupShown", false));
        ShadowDialog.getLatestDialog().cancel();
        // The shown-once flag is saved only when that dialog is cancelled.
        assertTrue(prefs.getBoolean("adsFinishPopupShown", false));
        // With the flag set, continue runs the callback and closes the popup.
        popup.findViewById(R.id.popup_continue).performClick();
        assertTrue(wentOn[0] && !popup.isShowing());
    }
}
