/*
 * Drives the cookbook page's URL commands under Robolectric. Each test opens SecondMainActivity,
 * takes the client from the page's web view and feeds it URLs. It then checks the activity
 * started, the JavaScript run, the preferences written or the dialog shown. command prefixes a
 * path with the main site, link idles the main looper so posted work lands before the assertions,
 * and started pops the next activity the application started. The paid state and the premium plan
 * id are static, so the after-method resets both before the next test.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import billing.BillingService;

import com.google.gson.Gson;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.CookbookWebViewFragment;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.newTracking.PremiumDialog;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.others.CategoryItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The page's URL commands, each through the CookbookWebViewClient that the page's fragment made. */
@RunWith(RobolectricTestRunner.class)
public class WebCommandsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The package-named preferences file the commands write, such as the saved lists and the
     * premium flag.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    /**
     * Replaced by every open call; web follows it, except where a test sets web by hand to act on
     * an earlier page.
     */
    private SecondMainActivity second;
    private WebView web;

    @After
    public void unpaid() {
        BillingService.setPaidForTest(false);
        ApiHelper.premiumPlanId = null;
    }

    private SecondMainActivity open(Intent intent) {
        // Each call builds a fresh activity and points web at its custom_webview, so later
        // commands go to the newest page.
        second = Robolectric.buildActivity(SecondMainActivity.class, intent).setup().get();
        web = second.findViewById(R.id.custom_webview);
        return second;
    }

    private void openVideo(String code) {
        // Opens the player page for a video code, with a fixed title and channel.
        open(new Intent(app, SecondMainActivity.class).putExtra("playerfragment", true).putExtra("code", code)
                .putExtra("title", "Paper boat").putExtra("channel", "crafts"));
    }

    private boolean command(String path) {
        return link("https://mainsite.example/" + path);
    }

    private boolean link(String url) {
        // true means the client handled the URL itself instead of letting the web view load it.
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        // Runs posted work, such as started activities and evaluated JavaScript, before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
        return handled;
    }

    private Intent started() {
        // Each call removes the intent it returns, so two calls see two different starts, and a
        // call with none left gives null.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String pageUrl(SecondMainActivity activity) {
        // The page is the primary navigation fragment of the child manager inside the main
        // container, and its url argument is the address the page was asked to load.
        CookbookWebViewFragment page = (CookbookWebViewFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container_view).getChildFragmentManager().getPrimaryNavigationFragment();
        return page.getArguments().getString("url");
    }

    @Test
    public void navigationCommandsOpenTheirScreensAndPages() {
        openVideo("paper");
        // Each command name must start the activity class paired with it.
        String[][] expected = {
                {"lessonCompleted", "com.ixnonor.crafts.diet_list.LessonFinishActivity"},
                {"workoutCompleted", "com.ixnonor.crafts.exercise_activity.ExerciseFinishActivity"},
                {"openCommunity", "com.ixnonor.crafts.fragment.community.CommunityActivity"},
        };
        for (String[] e : expected) {
            assertTrue(command(e[0]));
            assertEquals(e[1], started().getComponent().getClassName());
        }
        // The list after the slash is saved under babyLedDetailsList, and the started intent,
        // opened as a new activity, loads the details page.
        assertTrue(command("babyLedDetails/spoon,cup"));
        assertEquals("spoon,cup", prefs.getString("babyLedDetailsList", null));
        assertEquals("https://recipes.example/babyLed/details.html", pageUrl(open(started())));
        // loadItems passes the saved list back to the page as a quoted JavaScript string, and the
        // action bar stays hidden on that page.
        assertTrue(command("loadItems"));
        assertEquals("javascript:loadItems(\"spoon,cup\")", shadowOf(web).getLastEvaluatedJavascript());
        assertFalse(second.getSupportActionBar().isShowing());

        openVideo("paper");
        // The category arrives percent-encoded and must reach the reel page decoded, so %20
        // becomes a space.
        assertTrue(command("videoCategory/Paper%20crafts"));
        assertEquals("file:///android_asset/reel/playVertical.html?category=Paper crafts", pageUrl(open(started())));
        // A search result is an encoded JSON array, and its entry's name becomes the category of
        // the loop page.
        assertTrue(command("categoryFromSearch/" + Uri.encode("[{\"name\":\"Knitting\"}]")));
        assertEquals("file:///android_asset/player/playLoop.html?category=Knitting", pageUrl(open(started())));
        // The entry's id, title and channelname fields become the code, title and channel
        // parameters of the player page.
        assertTrue(command("learnVideos/" + Uri.encode("[{\"id\":\"yarn\",\"channelname\":\"c\",\"title\":\"Yarn\",\"medium thumbnail\":\"t\"}]")));
        assertEquals("file:///android_asset/player/playUnified.html?code=yarn&title=Yarn&channel=c", pageUrl(open(started())));
        // The number after viewStory becomes the id parameter of the reading page.
        assertTrue(command("viewStory/7"));
        assertEquals("https://reader.example/play/readingRoom.html?id=7", pageUrl(open(started())));
        // Everything after showArticleUrl is itself a full URL and is loaded as it is.
        assertTrue(command("showArticleUrl/https://reader.example/a.html"));
        assertEquals("https://reader.example/a.html", pageUrl(open(started())));

        // The search flag opens the page named by the search_page_url string resource.
        assertEquals(app.getString(R.string.search_page_url),
                pageUrl(open(new Intent(app, SecondMainActivity.class).putExtra("searchFragment", true))));
        openVideo("paper");
        // Fullscreen turns the player to landscape, and stopping it returns to portrait.
        assertTrue(command("startFullscreen"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, second.getRequestedOrientation());
        assertTrue(command("stopFullscreen"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, second.getRequestedOrientation());
        WebView player = web;
        // An unknown path is taken as a page of the main site and opens inside the same activity.
        assertTrue(command("some/page.html"));
        assertEquals("https://mainsite.example/some/page.html", pageUrl(second));
        web = player;
        // The first goback returns to the player page and keeps the activity open; the second has
        // no page to return to and finishes it.
        assertTrue(command("goback"));
        assertTrue(pageUrl(second).startsWith("file:///android_asset/player/playUnified.html?code=paper&"));
        assertFalse(second.isFinishing());
        assertTrue(command("goback"));
        assertTrue(second.isFinishing());
    }

    @Test
    public void offlineALinkShowsTheRetryDialog() {
        openVideo("paper");
        // Clearing the active network makes the link count as offline; the client still handles it
        // and shows the retry dialog titled with networkissue.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(link("https://videos.example/next.html"));
        assertEquals(app.getString(R.string.networkissue), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void aFavouriteSavedFromThePageIsListedAndOpens() {
        openVideo("paper");
        // A video as the page sends it: percent-encoded JSON with an id, a title and a high
        // thumbnail.
        String video = Uri.encode("{\"id\":\"paper\",\"title\":\"Paper boat\",\"high thumbnail\":\"https://images.example/tiles/paper-boat.png\"}");
        assertTrue(command("toggleVideoFav/" + video));
        // The saved favourite is found as PAPER, the id in upper case.
        assertTrue(new ApiHelper(app, null, null).favourites.contains("PAPER"));
        // The check matches on the id alone, so a different title still reports true through
        // setFavStatus.
        assertTrue(command("checkVideoFav/" + Uri.encode("{\"id\":\"paper\",\"title\":\"Another title\"}")));
        assertEquals("javascript:setFavStatus(\"paper\",true)", shadowOf(web).getLastEvaluatedJavascript());

        FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        // FavoriteActivity's list is the first child of its content view, and each row shows a
        // title; clicking row 0 opens the player for that code.
        ListView list = (ListView) ((android.view.ViewGroup) favourites.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Paper boat", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        Intent opened = started();
        assertEquals(SecondMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("paper", opened.getStringExtra("code"));

        // A second toggle removes the favourite and leaves an empty JSON array under
        // favourites_list.
        assertTrue(command("toggleVideoFav/" + video));
        assertFalse(new ApiHelper(app, null, null).favourites.contains("PAPER"));
        assertEquals("[]", prefs.getString("favourites_list", null));

        // Two pages open: A saved on the first, B on a second opened from it, A removed on the first.
        WebView first = web;
        assertTrue(command("toggleVideoFav/" + video));
        assertTrue(command("learnVideos/" + Uri.encode("[{\"id\":\"yarn\",\"channelname\":\"c\",\"title\":\"Yarn\",\"medium thumbnail\":\"t\"}]")));
        open(started());
        assertTrue(command("toggleVideoFav/" + Uri.encode("{\"id\":\"yarn\",\"title\":\"Yarn\",\"high thumbnail\":\"t\"}")));
        web = first;
        assertTrue(command("toggleVideoFav/" + video));
        // The store must then hold yarn alone: the removal on the first page keeps what the second
        // page saved, both in preferences and in ApiHelper's list.
        assertEquals("yarn", new Gson().fromJson(prefs.getString("favourites_list", null), CategoryItem[].class)[0].getCode());
        assertEquals(1, new ApiHelper(app, null, null).favourites.getItems().size());
    }

    @Test
    public void premiumGatesStayClosedWhileBillingAnswersUnpaid() {
        openVideo("paper");
        assertTrue(command("premium"));
        // The premium command opens the offer screen; while billing answers unpaid, buying shows
        // premium_not_paid and leaves premiumapp false.
        OnBoardingMainActivity offer = Robolectric.buildActivity(OnBoardingMainActivity.class, started()).setup().get();
        offer.findViewById(R.id.buy_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.premium_not_paid), ((TextView) offer.findViewById(R.id.status_text)).getText().toString());
        assertFalse(prefs.getBoolean("premiumapp", false));

        assertTrue(command("openRecipe/pancakes"));
        OnBoardingMainActivity freeRecipe = Robolectric.buildActivity(OnBoardingMainActivity.class, started()).setup().get();
        // A free recipe passes straight through the gate, which finishes and opens the reader with
        // the link built from the slug.
        assertTrue(freeRecipe.isFinishing());
        assertEquals("https://recipes.example/recipe/pancakes", started().getStringExtra("articlereader"));
        Intent premiumRecipe = new Intent(app, OnBoardingMainActivity.class).putExtra("fromRecipe", true).putExtra("recipe_code", "http://recipes.example/recipe/9");
        OnBoardingMainActivity gate = Robolectric.buildActivity(OnBoardingMainActivity.class, premiumRecipe).setup().get();
        // A recipe flagged fromRecipe holds at the gate and starts nothing while unpaid.
        assertFalse(gate.isFinishing());
        assertNull(started());

        assertTrue(command("exitShorts"));
        // Leaving shorts while unpaid offers a PremiumDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumDialog);

        prefs.edit().putBoolean("firstfav", true).commit();
        ApiHelper.premiumPlanId = "plan1";
        // With firstfav set and a premium plan id present, a favourite toggle opens the offer
        // instead of saving, so WOOD is not added.
        assertTrue(command("toggleVideoFav/" + Uri.encode("{\"id\":\"wood\",\"title\":\"Wood\",\"high thumbnail\":\"t\"}")));
        assertEquals(OnBoardingMainActivity.class.getName(), started().getComponent().getClassName());
        assertFalse(new ApiHelper(app, null, null).favourites.contains("WOOD"));

        BillingService.setPaidForTest(true);
        // Once billing answers paid, buying on the gate that was held sets premiumapp and opens
        // the recipe link it was given.
        gate.findViewById(R.id.buy_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getBoolean("premiumapp", false));
        assertEquals("http://recipes.example/recipe/9", started().getStringExtra("articlereader"));
    }

    @Test
    public void shareAndExternalLinksGoToOtherApps() {
        openVideo("paper");
        assertTrue(command("shareAction"));
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share command wraps a send intent in a chooser, and the text it sends is this
        // package's store page.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));

        // An openurlexternally path on any host hands the URL after it to another app as a view
        // intent.
        assertTrue(link("https://othersite.example/openurlexternally/https://apps.example/page"));
        Intent external = started();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://apps.example/page", external.getDataString());
        // A link to the video site also leaves the app, carried unchanged in the view intent's
        // data.
        assertTrue(link("https://www.youtube.com/watch?v=x"));
        assertEquals("https://www.youtube.com/watch?v=x", started().getDataString());
    }
}
