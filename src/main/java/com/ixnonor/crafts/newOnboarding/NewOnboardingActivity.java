/*
 * Opens the onboarding page at the address stored in preferences, in a full-screen WebView with
 * JavaScript on. The requested page is added as a query parameter.
 */
package com.ixnonor.crafts.newOnboarding;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The onboarding page whose address the server gives (pref "newOnboardingURL", stored by the
 * language screen), opened at the page named by the extra "openPage" (e.g. "changePref", the
 * user's preferences).
 */
public class NewOnboardingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        String url = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("newOnboardingURL", "");
        String page = getIntent().getStringExtra("openPage");
        // With no address stored, the WebView stays blank.
        if (!url.isEmpty()) {
            // appendQueryParameter encodes the value and keeps any existing query: an address
            // ending in ?lang=en with changePref ends in ?lang=en&openPage=changePref.
            webView.loadUrl(page == null ? url : Uri.parse(url).buildUpon().appendQueryParameter("openPage", page).build().toString());
        }
    }
}
