/*
 * Robolectric tests of StoriesActivity, which loads the stories chosen by its "dietData" extra
 * from the test server. It shows one page at a time in three text views, with one progress segment
 * for each page across all stories. Time passes by idling the main looper: a little over five
 * seconds moves one page, a held touch on the skip view stops the clock, and passing the last page
 * finishes the activity.
 */
package com.ixnonor.crafts.fragment.newTracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ixnonor.crafts.R;
import com.ixnonor.crafts.TestSupport;

import java.time.Duration;

import jp.shts.android.storiesprogressview.StoriesProgressView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StoriesTest {
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void showsTheServedPagesInOrderAdvancesPausesAndFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoriesActivity.class).putExtra("dietData", "1");
        StoriesActivity activity = Robolectric.buildActivity(StoriesActivity.class, intent).setup().get();
        TextView first = activity.findViewById(R.id.first_text);
        TextView second = activity.findViewById(R.id.second_text);
        TestSupport.waitFor("the first page", () -> "Start small".contentEquals(first.getText()));
        assertEquals("One fold a day", second.getText().toString());
        // one segment for each page of both stories
        assertEquals(3, ((StoriesProgressView) activity.findViewById(R.id.stories)).getChildCount());

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // 5100 ms, just past one page's time, moves on to the second page of the first story.
        looper.idleFor(Duration.ofMillis(5100));
        assertEquals("Pick your yarn", first.getText().toString());

        // holding a finger down pauses the page
        activity.findViewById(R.id.skip).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Twenty seconds would pass several pages if the touch had not paused the progress.
        looper.idleFor(Duration.ofSeconds(20));
        assertEquals("Pick your yarn", first.getText().toString());
        // The release must come before the next idle, or the page would stay paused.
        activity.findViewById(R.id.skip).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));

        looper.idleFor(Duration.ofMillis(5100));
        // The third page belongs to the second story, and it also fills the third text view.
        assertEquals("Paint freely", first.getText().toString());
        assertEquals("Let it dry", ((TextView) activity.findViewById(R.id.third_text)).getText().toString());
        looper.idleFor(Duration.ofMillis(5100));
        // One more page's time after the last page closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pagesMissingATextOrTheLastColourKeepTheirPlaces() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoriesActivity.class).putExtra("dietData", "2");
        StoriesActivity activity = Robolectric.buildActivity(StoriesActivity.class, intent).setup().get();
        TextView first = activity.findViewById(R.id.first_text);
        TextView second = activity.findViewById(R.id.second_text);
        TestSupport.waitFor("the first page", () -> "Glue the edges".contentEquals(second.getText()));
        // A missing text is shown as a single space, so the page keeps its place and still has its
        // own segment.
        assertEquals(" ", first.getText().toString());
        assertEquals(3, ((StoriesProgressView) activity.findViewById(R.id.stories)).getChildCount());

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(5100));
        // The second page has neither text but still takes its full time, so the third page
        // appears only after the next tick.
        assertEquals(" ", first.getText().toString());
        assertEquals(" ", second.getText().toString());
        looper.idleFor(Duration.ofMillis(5100));
        assertEquals("Let it set", first.getText().toString());
    }
}
