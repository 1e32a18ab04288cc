/*
 * Opens the article reader with an article id, waits for its pages to load from the server
 * TestSupport starts once, and checks page building while swiping, reading aloud through the
 * text-to-speech engine, and the failed-request and offline paths. The open helper returns only
 * after the loading view has gone and delayed main-thread work has run, so every test starts from
 * a settled reader. The fragment's viewPager, tts and sentenceIndex fields are read directly.
 */
package com.ixnonor.crafts.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnonor.crafts.R;
import com.ixnonor.crafts.TestSupport;
import com.ixnonor.crafts.activity.SecondMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleReaderTest {
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static ArticleSlidingFragment open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondMainActivity.class).putExtra("id", id);
        SecondMainActivity activity = Robolectric.buildActivity(SecondMainActivity.class, intent).setup().get();
        // The reader is the fragment placed in the activity's content view.
        ArticleSlidingFragment reader = (ArticleSlidingFragment)
                activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        View loading = reader.getView().findViewById(R.id.loadingView);
        TestSupport.waitFor("the articles", () -> loading.getVisibility() == View.GONE);
        // Runs main-thread tasks posted up to 1.6 s ahead, so delayed work after the load is done
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return reader;
    }

    /** The titles of the pages built so far, in the order they were built. */
    private static List<String> pageTitles(ArticleSlidingFragment reader) {
        List<String> titles = new ArrayList<>();
        // Child order is build order, not page order, which is why a page built by swiping appears
        // last.
        for (int i = 0; i < reader.viewPager.getChildCount(); i++) {
            titles.add(((TextView) reader.viewPager.getChildAt(i).findViewById(R.id.txv_description)).getText().toString());
        }
        return titles;
    }

    @Test
    public void showsTheServedArticlesFromTheOneAskedForAndSwipesOn() {
        ArticleSlidingFragment reader = open("102");
        // The request must carry both the asked-for id and the app's package name.
        assertTrue(ContentServer.received().stream().anyMatch(r -> r.path.endsWith("/article_json.php")
                && "102".equals(r.query.get("id")) && "com.ixnonor.crafts".equals(r.query.get("appname"))));
        View root = reader.getView();
        // Two pages at first: the asked-for article and the next one.
        assertEquals(Arrays.asList("Casting on for knitting", "Mixing watercolours"), pageTitles(reader));
        // not swiped yet: the swipe hint shows
        assertEquals(View.VISIBLE, root.findViewById(R.id.progressView).getVisibility());

        reader.viewPager.setCurrentItem(1, false);
        // Lets the page change and the building of the following page run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, reader.viewPager.getCurrentItem());
        assertEquals(Arrays.asList("Casting on for knitting", "Mixing watercolours", "Folding your first paper boat"),
                pageTitles(reader));
        assertEquals(View.GONE, root.findViewById(R.id.progressView).getVisibility());
    }

    @Test
    public void readAloudSpeaksTheArticleSentenceBySentence() {
        ArticleSlidingFragment reader = open("103");
        ViewGroup page = (ViewGroup) reader.viewPager.getChildAt(0);
        page.findViewById(R.id.ttsButtons).performClick();
        // Gives the engine's callbacks time to step through every sentence.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertEquals(Arrays.asList("wet the brush before you touch the paint.", "Mix on the palette, not on the paper.",
                "Let each layer dry before the next."), shadowOf(reader.tts).getSpokenTextList());
        // after the last sentence reading starts over
        assertEquals(0, reader.sentenceIndex);
    }

    @Test
    public void theEndOfAnArticleResetsTheControlsOfItsOwnPage() {
        ArticleSlidingFragment reader = open("103");
        // the next page is built after this one, and its listener came last
        assertEquals(2, reader.viewPager.getChildCount());
        // Page 0 is the one read aloud, so its controls, not the later page's, must reset.
        View page = reader.viewPager.getChildAt(0);
        page.findViewById(R.id.ttsButtons).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.findViewById(R.id.cardContBack).getVisibility());
    }

    @Test
    public void aFailedRequestHidesTheLoadingViewAndTheEngineIsShutDownWithTheReader() {
        // With this id the request fails; loading must still end and the connection toast must
        // show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondMainActivity.class).putExtra("id", "999");
        ActivityController<SecondMainActivity> controller = Robolectric.buildActivity(SecondMainActivity.class, intent).setup();
        ArticleSlidingFragment reader = (ArticleSlidingFragment)
                controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        View loading = reader.getView().findViewById(R.id.loadingView);
        TestSupport.waitFor("the failed request", () -> loading.getVisibility() == View.GONE);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.check_connection_22), ShadowToast.getTextOfLatestToast());

        // Running the rest of the lifecycle must shut the text-to-speech engine down.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(reader.tts).isShutdown());
    }

    @Test
    public void openedOfflineTheReaderHidesTheLoadingViewAndSaysSo() {
        // Leaves no active network at all.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // open waits for the loading view to go
        open("102");
        // The offline toast, distinct from the failed-request toast above.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.No_internet_connection_21), ShadowToast.getTextOfLatestToast());
    }
}
