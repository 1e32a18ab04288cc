/*
 * A full-screen activity that shows the terms or privacy page in a JavaScript-enabled WebView,
 * chosen by the "privacy" or "termsofuse" intent extra. Both URLs are built once in onCreate, from
 * ApiHelper query parameters plus an apptitle value. If that building fails, the URLs carry only
 * apptitle. loadUrlOrDialog loads a page only when a connected network is reported, and otherwise
 * shows a non-cancelable dialog. Retry in that dialog checks again and shows a new dialog while
 * still offline, and Close finishes the activity.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.webview.ApiHelper;

import com.ixnonor.crafts.R;

public class PrivacyAndTerms extends AppCompatActivity {

    /**
     * Returns null if building the dialog throws. The callers then hit an exception on .show(),
     * which their own catch blocks absorb, so nothing is shown.
     */
    private AlertDialog createDialog(Context context, String url, WebView webView) {
        try {
            return new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.network_warning_heading))
                    .setMessage(getString(R.string.network_warning_message))
                    .setPositiveButton(getString(R.string.network_warning_retry), new DialogInterface.OnClickListener() {
                        // AlertDialog closes itself on a button press, so every failed retry
                        // builds and shows a fresh dialog instead of reusing this one.
                        public void onClick(DialogInterface dialog, int whichButton) {

                            try {
                                if (isNetworkAvailable(context)) {
                                    webView.loadUrl(url);
                                } else {
                                    createDialog(context, url, webView).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    })
                    .setNegativeButton(getString(R.string.network_warning_close), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            try {
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    })
                    .create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reports whether the active network is present and connected. A missing network or a
     * disconnected one gives false.
     */
    public boolean isNetworkAvailable(Context context) {

        try {
            ConnectivityManager mgr = (ConnectivityManager) context
                    .getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = mgr.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            // If the check itself fails, it answers true, so the page load is attempted instead of
            // blocking on the offline dialog.
            return true;
        }
    }

    public void loadUrlOrDialog(WebView webView, String url, Context context) {

        try {
            // Writes the full URL, query parameters included, to the debug log under the tag
            // "theur".
            Log.d("theur", url);
            if (isNetworkAvailable(context)) {
                webView.loadUrl(url);
            } else {
                createDialog(context, url, webView).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call and
        // the fullscreen flag come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.onboard_activity_data);
        WebView webView = findViewById(R.id.my_web_view);

        Intent intent = getIntent();
        // JavaScript is switched on before any URL is loaded, so it applies to the first page.
        webView.getSettings().setJavaScriptEnabled(true);

        String termsUrl;
        String privacyUrl;

        try {
            ApiHelper apihelper = new ApiHelper(PrivacyAndTerms.this, null, null);
            // "&apptitle=" is appended, so getQueryParams has to start the query string. The
            // fallback below begins the query with "?" itself.
            String pageUrl = "https://apps.example/wellness/terms.php" + apihelper.getQueryParams(PrivacyAndTerms.this);
            termsUrl = pageUrl + "&apptitle=" + getResources().getString(R.string.app_id_title);

            pageUrl = "https://apps.example/wellness/privacy.php" + apihelper.getQueryParams(PrivacyAndTerms.this);
            privacyUrl = pageUrl + "&apptitle=" + getResources().getString(R.string.app_id_title);
        } catch (Exception e) {
            // The fallback starts its own query with "?" and has no ApiHelper parameters, so each
            // URL ends in "?apptitle=" followed by the app_id_title string.
            termsUrl = "https://apps.example/wellness/terms.php" + "?apptitle=" + getResources().getString(R.string.app_id_title);
            privacyUrl = "https://apps.example/wellness/privacy.php" + "?apptitle=" + getResources().getString(R.string.app_id_title);
            e.printStackTrace();
        }

        // The two extras are checked independently. If both are present, the terms load is issued
        // last and replaces the privacy load. If neither is present, the WebView stays empty.
        if (intent.getStringExtra("privacy") != null) {
            loadUrlOrDialog(webView, privacyUrl, this);
        }
        if (intent.getStringExtra("termsofuse") != null) {
            loadUrlOrDialog(webView, termsUrl, this);
        }
    }
}
