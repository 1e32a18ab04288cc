/*
 * Starts PrivacyAndTerms with a one-word extra and checks which URL its WebView was last asked to
 * load: the page path plus a fixed query of app parameters.
 */
package com.ixnonor.crafts.onboarding_activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ixnonor.crafts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAndTermsTest {
    private static String loaded(String extra) {
        // The extra's key and value are the same word, so the test holds whichever of them the
        // activity reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyAndTerms.class).putExtra(extra, extra);
        PrivacyAndTerms activity = Robolectric.buildActivity(PrivacyAndTerms.class, intent).setup().get();
        // Robolectric's WebView records the URL passed to loadUrl without fetching it.
        return shadowOf((WebView) activity.findViewById(R.id.my_web_view)).getLastLoadedUrl();
    }

    @Test
    public void privacyAndTermsLoadTheirPagesWithTheAppParameters() {
        String params = "?lang=en&appname=com.ixnonor.crafts&country=US&device=p&apptitle=Crafts";
        assertEquals("https://apps.example/wellness/privacy.php" + params, loaded("privacy"));
        assertEquals("https://apps.example/wellness/terms.php" + params, loaded("termsofuse"));
    }
}
