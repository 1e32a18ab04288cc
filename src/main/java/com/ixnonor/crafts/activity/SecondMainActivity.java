/*
 * Shows web pages inside a navigation host. onCreate builds the first page's arguments with
 * firstPage from the starting intent's extras and creates the host with them only once; on
 * recreation it takes the host the fragment manager restored. openUrl pushes later pages onto the
 * same NavController, so back walks through them. Player and currentPage read the top page from
 * the host, and the reader or assistant overlay, chosen by the same extras, is added over
 * everything only on a fresh start.
 */
package com.ixnonor.crafts.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.assistant.AssistantFragment;
import app.webview.ApiHelper;

import com.ixnonor.crafts.R;
import com.ixnonor.crafts.fragment.ArticleSlidingFragment;
import com.ixnonor.crafts.fragment.CookbookWebViewFragment;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

/**
 * The screen of the web pages (video, search, categories, articles): a NavHostFragment whose
 * pages are CookbookWebViewFragment, the first one named by the extras it was started with. An
 * "id" extra shows the article reader over it, and "openTo" or "assistantMessage" the assistant.
 */
public class SecondMainActivity extends AppCompatActivity {
    public ApiHelper apiHelper;
    /**
     * Set in onCreate, so openUrl works only after onCreate has run.
     */
    public NavController navController;
    /**
     * Player keeps no state: each stop looks up whatever page is on top at that moment.
     */
    public final Player player = new Player();

    /** The video of the page shown. */
    public class Player {
        public void stop() {
            Fragment page = currentPage();
            if (page instanceof CookbookWebViewFragment) {
                ((CookbookWebViewFragment) page).stopPlayback();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_main);
        apiHelper = new ApiHelper(this, null, null);
        NavHostFragment host;
        // Only a fresh start creates the host; after recreation the fragment manager already holds
        // one, and replacing it would throw away the restored stack of pages.
        if (savedInstanceState == null) {
            host = NavHostFragment.create(R.xml.web_graph, firstPage(getIntent()));
            // commitNow, not commit: the host must be attached before getNavController is called
            // just below.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_view, host)
                    .setPrimaryNavigationFragment(host).commitNow();
        } else {
            host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        }
        navController = host.getNavController();
        // The id extra wins: an intent with both id and openTo shows the reader, not the
        // assistant.
        Fragment page = getIntent().hasExtra("id") ? new ArticleSlidingFragment()
                : getIntent().hasExtra("openTo") || getIntent().hasExtra("assistantMessage") ? new AssistantFragment() : null;
        // On recreation the fragment manager restores the overlay itself, so adding it again would
        // stack a second copy.
        if (page != null && savedInstanceState == null) {
            page.setArguments(getIntent().getExtras());
            // Placed in android.R.id.content, so it covers the whole layout, web host included,
            // and is not on the back stack.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commit();
        }
    }

    /** The page that the extras name, as CookbookWebViewFragment's arguments (with the app's parameters). */
    private Bundle firstPage(Intent intent) {
        String title = getString(R.string.app_name);
        // A category is put in the URL as it is: it may carry markers such as "&fromVideoPlan".
        String category = intent.getStringExtra("category");
        String url;
        // The flags are tested in this order and the first true one wins; with none set, the
        // search page opens.
        if (intent.getBooleanExtra("playerfragment", false)) {
            title = intent.getStringExtra("title");
            // These three values are encoded, so a title such as "Tea & cake" becomes
            // Tea%20%26%20cake and cannot split the query.
            url = "file:///android_asset/player/playUnified.html?code=" + Uri.encode(intent.getStringExtra("code"))
                    + "&title=" + Uri.encode(title) + "&channel=" + Uri.encode(intent.getStringExtra("channel"));
        } else if (intent.getBooleanExtra("playercategoryfragment", false)) {
            url = "file:///android_asset/player/playLoop.html?category=" + category;
        } else if (intent.getBooleanExtra("playerBabyLedfragment", false)) {
            url = "file:///android_asset/reel/playVertical.html?category=" + category;
        } else if (intent.getBooleanExtra("readerfragment", false)) {
            url = intent.getStringExtra("articlereader");
        } else if (intent.getBooleanExtra("babyLedDetails", false)) {
            url = getString(R.string.baby_led_details_url);
        } else {
            url = getString(R.string.search_page_url);
        }
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        // Only this first page gets params; pages pushed by openUrl leave it unset.
        args.putBoolean("params", true);
        return args;
    }

    /**
     * NavHostFragment keeps its top page as the primary navigation fragment of its child manager;
     * before the host exists this returns null.
     */
    private Fragment currentPage() {
        Fragment host = getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        return host == null ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Shows url as a new page over the current one; back returns to it. */
    public void openUrl(String url, String title, Context context) {
        Bundle args = new Bundle();
        args.putString("url", url);
        if (title != null && !title.isEmpty()) {
            args.putString("title", title);
        }
        // Pushes a webPage destination onto the back stack above the current page.
        navController.navigate(R.id.webPage, args);
    }

    public void showPremium() {
        startActivity(new Intent(this, OnBoardingMainActivity.class).putExtra("fromCardView", "fromCardView"));
    }

    /** A page brings its own bar: the activity's bar hides while one is shown. */
    public void onWebViewShown() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.hide();
        }
    }

    public void onWebViewHidden() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.show();
        }
    }
}
