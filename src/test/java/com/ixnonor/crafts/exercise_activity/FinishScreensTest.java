/*
 * Checks the two finish screens, each of which shows figures seeded into shared preferences, runs
 * confetti and shares a screenshot through the app's FileProvider. The exercise finish also
 * updates the stored per-pack progress list and ticks one day view per finished day. Every test
 * writes preferences before building a screen, because the screens read them at setup. The
 * exercise screen is opened with a pack name extra, which selects the progress entry it reads and
 * updates.
 */
package com.ixnonor.crafts.exercise_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ixnonor.crafts.R;
import com.ixnonor.crafts.TestSupport;
import com.ixnonor.crafts.diet_list.LessonFinishActivity;

import java.io.File;

import nl.dionsegijn.konfetti.xml.KonfettiView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class FinishScreensTest {
    /**
     * Day views in week order; index d is day d + 1.
     */
    private static final int[] TICKS = {R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6, R.id.day7};
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

    /**
     * Robolectric's media player plays only sounds it is told about, and each test has its own
     * cache folders while FileProvider keeps the roots of the first it saw.
     */
    @Before
    public void host() throws Exception {
        // Every sound reports a 200 ms duration with no preparation delay, so the screens' sounds
        // can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        TestSupport.freshFileProvider();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ExerciseFinishActivity exercise(String pack) {
        Intent intent = new Intent(app, ExerciseFinishActivity.class).putExtra("pack_name", pack);
        return Robolectric.buildActivity(ExerciseFinishActivity.class, intent).setup().get();
    }

    /** Taps Share: the chooser gets the screenshot written to the external cache, through the FileProvider. */
    private static void assertSharesScreenshot(Activity activity) {
        activity.findViewById(R.id.share_button).performClick();
        // Share must start a chooser at once; the image is read from the send intent wrapped in
        // its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ixnonor.crafts.my.package.name.provider", image.getAuthority());
        // A fixed file name in the my_images folder of the external cache; a non-empty file proves
        // the screenshot was written.
        assertTrue(new File(activity.getExternalCacheDir(), "my_images/Image_123.png").length() > 0);
    }

    @Test
    public void lessonFinishShowsTheStoredFiguresCelebratesAndSharesItsScreenshot() {
        // The lesson screen reuses the exercise layout: lessonsCount fills the duration field and
        // chaptersCount the MET field.
        prefs.edit().putString("currentPlanName", "Keto basics").putInt("lessonsCount", 4).putInt("chaptersCount", 2).apply();
        LessonFinishActivity activity = Robolectric.buildActivity(LessonFinishActivity.class).setup().get();
        assertEquals("Keto basics", text(activity, R.id.plan_name));
        assertEquals("4", text(activity, R.id.duration_field));
        assertEquals("2", text(activity, R.id.met_text));
        assertTrue(((KonfettiView) activity.findViewById(R.id.konfettiView)).isActive());
        assertSharesScreenshot(activity);
    }

    @Test
    public void exerciseFinishShowsTheStoredFiguresAndSharesItsScreenshot() {
        // An expected 2 for 150 means 150 / 60 = 2.5 with the fraction dropped, while the MET sum
        // 12.5 is expected to show as 13.
        prefs.edit().putLong("totalWorkoutTime", 150).putFloat("metValueSum", 12.5f).apply();
        ExerciseFinishActivity activity = exercise("Core");
        assertEquals("2", text(activity, R.id.duration_field));
        assertTrue(text(activity, R.id.workout_time_unit).startsWith("Min"));
        assertEquals("13", text(activity, R.id.met_text));
        assertTrue(((KonfettiView) activity.findViewById(R.id.konfettiView)).isActive());
        assertSharesScreenshot(activity);
    }

    private static void assertTicked(Activity activity, int days) {
        for (int d = 0; d < 7; d++) {
            // Days up to the count must be visible and the rest GONE, not merely invisible.
            assertEquals("day " + (d + 1), d < days ? View.VISIBLE : View.GONE, activity.findViewById(TICKS[d]).getVisibility());
        }
    }

    @Test
    public void theStoreKeepsTheFurthestDayPerPackAndTheWeekStripTicksThatMany() throws Exception {
        // Core at day 5 and Legs at day 2: the Core screen must tick 5 days and leave the Legs
        // entry alone.
        prefs.edit().putString("finishedData",
                "[{\"finishCatName\":\"Core\",\"finishDay\":5},{\"finishCatName\":\"Legs\",\"finishDay\":2}]").apply();
        ExerciseFinishActivity activity = exercise("Core");
        assertTicked(activity, 5);
        assertEquals("Core week 1", text(activity, R.id.workout_name));

        // dateClicked 7, above Core's stored 5, must raise Core's furthest day to 7.
        prefs.edit().putInt("dateClicked", 7).apply();
        activity = exercise("Core");
        assertTicked(activity, 7);
        assertEquals("Core week 1", text(activity, R.id.workout_name));
        JSONArray stored = new JSONArray(prefs.getString("finishedData", ""));
        int core = 0;
        int legs = 0;
        // A pack may appear more than once, so the furthest day per name is taken before
        // comparing.
        for (int i = 0; i < stored.length(); i++) {
            int day = stored.getJSONObject(i).getInt("finishDay");
            if (stored.getJSONObject(i).getString("finishCatName").equals("Core")) {
                core = Math.max(core, day);
            } else {
                legs = Math.max(legs, day);
            }
        }
        assertEquals(7, core);
        assertEquals(2, legs);
    }

    @Test
    public void aPackKeepsItsHandsOffThePackWhoseNameHoldsItsOwn() throws Exception {
        // "Core plus" contains "Core"; finishing Core at day 3 must add a separate entry rather
        // than change this one.
        prefs.edit().putString("finishedData", "[{\"finishCatName\":\"Core plus\",\"finishDay\":2}]")
                .putInt("dateClicked", 3).apply();
        exercise("Core");
        JSONArray stored = new JSONArray(prefs.getString("finishedData", ""));
        // Two entries, the first still Core plus at day 2.
        assertEquals(2, stored.length());
        assertEquals("Core plus", stored.getJSONObject(0).getString("finishCatName"));
        assertEquals(2, stored.getJSONObject(0).getInt("finishDay"));
    }
}
