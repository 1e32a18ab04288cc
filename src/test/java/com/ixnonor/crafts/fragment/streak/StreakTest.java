/*
 * Robolectric tests of the streak rewards. The video page in SecondMainActivity raises
 * "VideoStreakCount" by one and sets "streakIncreased". StreakActivity then shows the
 * AchievementsFragment grid, with the milestones up to the count unlocked, plus a reward dialog
 * when a risen streak reaches a milestone. Unlocked cells open StreakRewardActivity, whose web
 * page asks for card data through links the page's client intercepts. ShareImageBridge shares a
 * posted image through the FileProvider.
 */
package com.ixnonor.crafts.fragment.streak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.R;
import com.ixnonor.crafts.TestSupport;
import com.ixnonor.crafts.activity.SecondMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rewards.AchievementsFragment;
import rewards.LockedRewardDialog;
import rewards.RewardDialog;
import rewards.RewardItem;
import rewards.ShareImageBridge;

@RunWith(RobolectricTestRunner.class)
public class StreakTest {
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.ixnonor.crafts", Context.MODE_PRIVATE);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The video page counts a new day's streak (the last one was a year ago) on top of the given count. */
    private static void watchAVideoAfter(int streak) {
        // A last click one year back counts as a new day, so the stored count rises by one:
        // watchAVideoAfter(9) leaves a streak of 10. commit writes at once, so the activity built
        // right after reads the seeded values.
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        prefs().edit().putInt("VideoStreakCount", streak).putLong("StreakLastClickTime", lastYear.getTimeInMillis()).commit();
        Robolectric.buildActivity(SecondMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), SecondMainActivity.class)
                .putExtra("playerfragment", true).putExtra("code", "paper").putExtra("title", "Paper")).setup();
    }

    private static RecyclerView grid(StreakActivity activity) {
        // Laid out 20000 pixels tall so that all 15 reward cells get bound holders for tap to
        // find.
        RecyclerView grid = activity.findViewById(R.id.recyclerViewRewards);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 20000);
        return grid;
    }

    private static void tap(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.main_container).performClick();
    }

    private static boolean follow(WebView web, String url) {
        // A minimal main-frame GET request with a user gesture, handed to the client the share
        // page installed. The return value tells whether that client took over the URL.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request);
    }

    @Test
    public void theStreakCountedByTheVideoPageUnlocksTheMilestonesUpToIt() {
        watchAVideoAfter(9);
        StreakActivity activity = Robolectric.buildActivity(StreakActivity.class).setup().get();
        AchievementsFragment fragment = (AchievementsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_content_byTag);
        List<Boolean> unlocked = new ArrayList<>();
        for (RewardItem item : fragment.buildRewardItems()) {
            unlocked.add(item.isUnlocked());
        }
        // With a streak of 10, the first six of the fifteen milestones are unlocked, in the order
        // buildRewardItems returns them.
        assertEquals("[true, true, true, true, true, true, false, false, false, false, false, false, false, false, false]", unlocked.toString());

        RecyclerView grid = grid(activity);
        assertEquals(15, grid.getAdapter().getItemCount());
        // Position 6 is the first locked milestone. Tapping it shows LockedRewardDialog, and
        // dismissing that starts nothing.
        tap(grid, 6);
        LockedRewardDialog locked = (LockedRewardDialog) ShadowDialog.getLatestDialog();
        assertEquals("Marvelous Month Milestone", ((TextView) locked.findViewById(R.id.title)).getText().toString());
        locked.findViewById(R.id.dismiss_button).performClick();
        assertNull(nextStarted());
        // Position 5 is unlocked, so tapping it opens the share page with the current streak of 10
        // as its count.
        tap(grid, 5);
        Intent share = nextStarted();
        assertEquals(StreakRewardActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("openSharePage", share.getStringExtra("writerPageName"));
        assertEquals(10, share.getIntExtra("writerPageCount", 0));
    }

    @Test
    public void aRisenStreakShowsItsMilestoneOnceAndOnlyWhenReached() {
        // Day 7 reaches the 7-day milestone: the dialog names it and shares the streak.
        watchAVideoAfter(6);
        // The video page set the flag. Building StreakActivity shows the dialog and clears the
        // flag, so each rise shows it only once.
        assertTrue(prefs().getBoolean("streakIncreased", false));
        StreakActivity activity = Robolectric.buildActivity(StreakActivity.class).setup().get();
        RewardDialog dialog = (RewardDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(prefs().getBoolean("streakIncreased", true));
        // A streak of 7 reaches this milestone, and its description is the string resource
        // success_Desc_5. Dismissing the dialog opens the share page with a count of 7.
        assertEquals("Lucky Streak Symphony", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(activity.getString(R.string.success_Desc_5), ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        dialog.findViewById(R.id.dismiss_button).performClick();
        assertEquals(7, nextStarted().getIntExtra("writerPageCount", 0));

        // The flag is already cleared, so a second StreakActivity makes no dialog and the latest
        // one is still the first.
        Robolectric.buildActivity(StreakActivity.class).setup();
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // Day 8 reaches no milestone: nothing is shown.
        watchAVideoAfter(7);
        // A streak of 8 matches no milestone, so the flag is set and cleared again but no dialog
        // is made.
        assertTrue(prefs().getBoolean("streakIncreased", false));
        Robolectric.buildActivity(StreakActivity.class).setup();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(prefs().getBoolean("streakIncreased", true));
    }

    @Test
    public void theSharePageGetsTheCardOfTheHighestMilestoneReachedAndClosesOnItsLink() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreakRewardActivity.class)
                .putExtra("writerPageName", "openSharePage").putExtra("writerPageCount", 40);
        StreakRewardActivity activity = Robolectric.buildActivity(StreakRewardActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.share_web_view);
        // The share page loads its card from the app's assets and registers ShareImageBridge under
        // that same name for the page script.
        assertEquals("file:///android_asset/shareCard/shareCard.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("ShareImageBridge") instanceof ShareImageBridge);

        // The share-image link is intercepted. Idling the looper then runs the posted script,
        // which for a count of 40 passes the card of the highest milestone reached, "Marvelous
        // Month Milestone", together with its badge and a message naming the 40 days.
        assertTrue(follow(web, "https://share.example/shareImageCard"));
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:openButtonTrigger(cardData = {"));
        assertTrue(js, js.contains("badgeImage: \"./assets/7.png\"") && js.contains("achievementName: \"Marvelous Month Milestone\"")
                && js.contains("I kept my crafting streak going for 40 days!"));

        // The close link is intercepted too, and it finishes the activity.
        assertTrue(follow(web, "https://share.example/shareCloseButton"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePostedCardIsSharedThroughTheFileProvider() throws Exception {
        TestSupport.freshFileProvider();
        StreakRewardActivity activity = Robolectric.buildActivity(StreakRewardActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                StreakRewardActivity.class).putExtra("writerPageName", "openSharePage").putExtra("writerPageCount", 3)).setup().get();
        ShareImageBridge bridge = (ShareImageBridge) shadowOf((WebView) activity.findViewById(R.id.share_web_view)).getJavascriptInterface("ShareImageBridge");
        // A message that is not an image data URL starts no share.
        bridge.postMessage("not an image");
        assertNull(nextStarted());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 8 by 8 PNG is encoded with NO_WRAP, so the data URL contains no line breaks.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        bridge.postMessage("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        // The bridge starts a chooser around a send intent whose stream URI carries the provider
        // authority. The decoded image is written to images/shared_image.png in the cache
        // directory.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ixnonor.crafts.my.package.name.provider", stream.getAuthority());
        assertTrue(new File(activity.getCacheDir(), "images/shared_image.png").isFile());
    }
}
