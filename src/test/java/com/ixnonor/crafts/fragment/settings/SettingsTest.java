/*
 * Robolectric tests of SettingsActivity, where each card either starts another screen or changes a
 * setting kept in the app's preference file. Most cards are checked by clicking them and reading
 * the next started intent. The theme card is gated behind a premium offer, and the notification
 * card follows the POST_NOTIFICATIONS permission. The sign-in card waits for a result intent.
 */
package com.ixnonor.crafts.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.ixnonor.crafts.R;
import com.ixnonor.crafts.TestSupport;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity;
import com.ixnonor.crafts.newOnboarding.NewOnboardingActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The preference file the tests seed before building the activity, so the cards see the values
     * when they are set up.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.ixnonor.crafts", Context.MODE_PRIVATE);

    private static Activity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Clicks the card and returns the screen it started. */
    private static Intent click(Activity activity, int card) {
        activity.findViewById(card).performClick();
        // Runs any work posted to the main thread first, so a screen started after the click gets
        // recorded. The result is null when the click opened nothing.
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cardsOpenTheirScreens() {
        // Written before the activity is built; with this flag set, the language card is expected
        // to be visible.
        prefs.edit().putBoolean("multiplelanguages", true).apply();
        Activity activity = settings();
        Intent privacy = click(activity, R.id.privacyPolicyCard);
        assertEquals(PrivacyAndTerms.class.getName(), privacy.getComponent().getClassName());
        assertEquals("privacy", privacy.getStringExtra("privacy"));
        assertEquals("termsofuse", click(activity, R.id.termsofuseCard).getStringExtra("termsofuse"));
        assertEquals(SignupActivity.class.getName(), click(activity, R.id.categoryCard).getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.langugeCard).getVisibility());
        assertEquals(LanguageActivity.class.getName(), click(activity, R.id.langugeCard).getComponent().getClassName());
        assertEquals(FavoriteActivity.class.getName(), click(activity, R.id.favoritesCard).getComponent().getClassName());
        Intent preferences = click(activity, R.id.preferenceCard);
        assertEquals(NewOnboardingActivity.class.getName(), preferences.getComponent().getClassName());
        assertEquals("changePref", preferences.getStringExtra("openPage"));

        // Without the server and a stored language, MainActivity finishes at once and opens the
        // language picker, as LanguageTest shows. commit writes the value before the activity
        // reads it.
        TestSupport.startServer();
        prefs.edit().putString("languageset", "en").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void themeIsOfferedWithPremiumWhenUnpaid() {
        Activity activity = settings();
        // Null means the theme card started no screen. An offer dialog appears instead, and its
        // positive button opens OnBoardingMainActivity with "fromCardView".
        assertEquals(null, click(activity, R.id.themeCard));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fromCardView", next.getStringExtra("fromCardView"));
        // the billing stand-in answers unpaid: the theme stays locked
        Robolectric.buildActivity(OnBoardingMainActivity.class, next).setup().get().findViewById(R.id.buy_button).performClick();
        // The purchase attempt leaves the user unpaid. The theme card therefore raises a new offer
        // dialog, "themeOfApp" stays unset and the subtitle stays "Auto".
        ShadowLooper.idleMainLooper();
        assertEquals(null, click(activity, R.id.themeCard));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != offer);
        assertEquals(-1, prefs.getInt("themeOfApp", -1));
        assertEquals("Auto", text(activity, R.id.themeSubtitleTextView));
    }

    @Test
    public void notificationCardTogglesAndFollowsThePermission() {
        Activity denied = settings();
        // Without the permission the subtitle reads "Off" and the stored flag is false, even
        // though the getBoolean default here is true.
        assertEquals("Off", text(denied, R.id.notificationSubtitleTextView));
        assertFalse(prefs.getBoolean("notification", true));

        // The permission is granted and the flag set before a second activity is built, so it
        // starts as "Enabled". Each click then flips both the subtitle and the stored flag.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        prefs.edit().putBoolean("notification", true).apply();
        Activity activity = settings();
        assertEquals("Enabled", text(activity, R.id.notificationSubtitleTextView));
        click(activity, R.id.notificationCard);
        assertEquals("Disabled", text(activity, R.id.notificationSubtitleTextView));
        assertFalse(prefs.getBoolean("notification", true));
        click(activity, R.id.notificationCard);
        assertEquals("Enabled", text(activity, R.id.notificationSubtitleTextView));
        assertTrue(prefs.getBoolean("notification", false));
    }

    @Test
    public void signInResultRelabelsTheCardAndAResultWithoutExtrasIsIgnored() {
        // Signing out first makes the card start as "Sign in".
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        prefs.edit().putBoolean("showSOTAAssistant", true).apply();
        Activity activity = settings();
        assertEquals("Sign in", text(activity, R.id.signInSubtitleTextView));
        activity.findViewById(R.id.signInCard).performClick();
        // The card uses startActivityForResult, so the request is read from the for-result queue
        // and answered through receiveResult.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NewLoginActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("signIn", request.getStringExtra("dataAction"));
        // An OK result with no extras leaves the label as it is; only a "status" of
        // "signInSuccess" changes it to "Sign out".
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertEquals("Sign in", text(activity, R.id.signInSubtitleTextView));

        activity.findViewById(R.id.signInCard).performClick();
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("status", "signInSuccess"));
        assertEquals("Sign out", text(activity, R.id.signInSubtitleTextView));
    }
}
