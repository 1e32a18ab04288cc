/*
 * Robolectric tests of the language picker, run against the content server that TestSupport starts
 * once per class. On a first start with no language stored, MainActivity finishes and opens
 * LanguageActivity. Choosing French there saves the code in both preference stores, sets the
 * default Locale, swaps the messaging topic and refills the content cache, and the splash then
 * leads to a French home screen. Tests change the default Locale and the server's offline flag, so
 * the After method puts both back.
 */
package com.ixnonor.crafts.fragment.lanugage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.TestSupport;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Locale;

import prefs.PrefsProvider;
import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    /**
     * JUnit builds a new instance for each test method, so this holds the Locale that was in force
     * before the test changed it.
     */
    private final Locale initial = Locale.getDefault();
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.ixnonor.crafts", Context.MODE_PRIVATE);

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(initial);
        ContentServer.setOffline(false);
    }

    @Test
    public void aFirstStartChoosesTheLanguageSavesItMovesTheTopicAndGoesHomeInIt() {
        // Subscribed first so the later check shows that the switch to French drops the English
        // topic, and does not only add the French one.
        FirebaseMessaging.getInstance().subscribeToTopic("com.ixnonor.crafts_en");
        MainActivity firstStart = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(firstStart.isFinishing());
        Intent opened = shadowOf(firstStart).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), opened.getComponent().getClassName());
        assertFalse(opened.hasExtra("fromOnBoarding"));
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class, opened).setup().get();
        View done = activity.findViewById(R.id.done_btn);
        // The done button turns visible only after the list has loaded, so the radio buttons are
        // read after this wait. English starts checked, and the served list offers German but not
        // Spanish.
        TestSupport.waitFor("the language list", () -> done.getVisibility() == View.VISIBLE);
        TestSupport.waitFor("the premium ids", () -> prefs.contains("monthly_premiumId"));
        assertEquals("crafts.monthly", prefs.getString("monthly_premiumId", ""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.radio_de).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.radio_es).getVisibility());
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_en)).isChecked());

        activity.findViewById(R.id.radio_fr).performClick();
        done.performClick();
        // A one-element array is used because the lambda can capture only an effectively final
        // variable. The condition keeps the intent it found, since getNextStartedActivity removes
        // it from the queue and a second call would return null.
        Intent[] next = new Intent[1];
        TestSupport.waitFor("the next screen", () ->
                (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(SplashScreen.class.getName(), next[0].getComponent().getClassName());
        assertEquals("none", next[0].getStringExtra("target"));
        // The code must land both in the app's preference file and in PrefsProvider's store, and
        // the default Locale must follow it. The cached JSON must then hold the French title
        // "Papier".
        assertEquals("fr", prefs.getString("languageset", ""));
        assertEquals("fr", PrefsProvider.get(activity).getString("languageset", ""));
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("com.ixnonor.crafts_fr"));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("com.ixnonor.crafts_en"));
        assertTrue(activity.apiHelper.cache.getCachedJson().contains("Papier"));

        // The splash goes on to home, which opens at once with the language stored.
        Robolectric.buildActivity(SplashScreen.class, next[0]).setup();
        // The splash instance is not kept, so the intent it starts is read from the application's
        // shadow.
        TestSupport.waitFor("home", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // With "languageset" now stored, MainActivity stays open instead of redirecting, and its
        // grid shows the two French titles in the order they were served.
        assertFalse(home.isFinishing());
        RecyclerView grid = home.findViewById(R.id.homebanner_grid);
        TestSupport.waitFor("the categories", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Papier", "Tricot"), TestSupport.titles(grid));
    }

    @Test
    public void regionalCodeBecomesARealLocale() {
        // The code "zh-CN" must become Locale.SIMPLIFIED_CHINESE, not a locale whose language is
        // the whole string. Calling create() alone is enough, so the locale is applied while the
        // activity is created.
        PrefsProvider.get(RuntimeEnvironment.getApplication()).edit().putString("languageset", "zh-CN").apply();
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).create().get();
        assertEquals(Locale.SIMPLIFIED_CHINESE, activity.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void failedRequestsForTheListAndTheNextScreenOfferTheRetryDialog() {
        // Going offline before the activity starts makes its very first list request fail.
        ContentServer.setOffline(true);
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        TestSupport.waitFor("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Back online before pressing retry, so the repeated request succeeds and the list shows.
        ContentServer.setOffline(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View done = activity.findViewById(R.id.done_btn);
        TestSupport.waitFor("the language list", () -> done.getVisibility() == View.VISIBLE);

        // getLatestAlertDialog keeps returning the last dialog shown, so this one is kept to tell
        // when a second failure has raised a new dialog.
        AlertDialog listFailed = ShadowAlertDialog.getLatestAlertDialog();
        ContentServer.setOffline(true);
        done.performClick();
        TestSupport.waitFor("the retry dialog after done", () -> ShadowAlertDialog.getLatestAlertDialog() != listFailed);
        ContentServer.setOffline(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the next screen", () -> shadowOf(activity).getNextStartedActivity() != null);
    }
}
