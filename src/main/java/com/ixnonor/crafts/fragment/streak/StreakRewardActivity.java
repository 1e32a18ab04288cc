/*
 * Builds the share page of a streak milestone in a WebView loaded from the app's assets.
 * JavaScript and file access are turned on for that local page. ShareWebViewClient gets this
 * activity, the app's preferences and the streak count, which defaults to 0 when the extra is
 * missing. ShareImageBridge is exposed to the page under its own class name.
 */
package com.ixnonor.crafts.fragment.streak;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonor.crafts.R;

import rewards.ShareImageBridge;
import rewards.ShareWebViewClient;

/**
 * The share page (extra writerPageName "openSharePage") of a streak milestone: the page in
 * assets/shareCard asks ShareWebViewClient for the card of the streak in extra "writerPageCount"
 * and posts the drawn card to ShareImageBridge.
 */
public class StreakRewardActivity extends AppCompatActivity {
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streak_reward);
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        WebView webView = findViewById(R.id.share_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // Lets the asset page, itself a file URL, reach other file URLs.
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.setWebViewClient(new ShareWebViewClient(this, this, prefs, getIntent().getIntExtra("writerPageCount", 0)));
        // Registered before loadUrl, so the bridge exists on the page's first load.
        webView.addJavascriptInterface(new ShareImageBridge(this), "ShareImageBridge");
        webView.loadUrl("file:///android_asset/shareCard/shareCard.html");
    }
}
