/*
 * Has no layout: it runs one Firebase auth step and finishes with a result for the caller.
 * Sign-out happens at once. Any other dataAction, or none at all, starts an anonymous sign-in and
 * finishes when it completes. Both successes go through finishWith, which logs the event with the
 * asking page before returning the status.
 */
package com.ixnonor.crafts.fragment.newAI;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.webview.ApiHelper;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Signs the user in or out (extra dataAction "signIn" / "signOut"; fromWhichPage names the
 * screen that asked, for analytics). On success it returns RESULT_OK with the extra "status" =
 * "signInSuccess" / "signOutSuccess"; a failed sign-in returns RESULT_CANCELED.
 */
public class NewLoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String fromWhichPage = getIntent().getStringExtra("fromWhichPage");
        if ("signOut".equals(getIntent().getStringExtra("dataAction"))) {
            FirebaseAuth.getInstance().signOut();
            finishWith("signOutSuccess", fromWhichPage);
            return;
        }
        // The listener is bound to this activity, so the Tasks API drops it if the activity stops
        // before sign-in completes.
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                finishWith("signInSuccess", fromWhichPage);
            } else {
                // A failure logs nothing and returns no status extra.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void finishWith(String status, String fromWhichPage) {
        ApiHelper.logEvent("Login", status, fromWhichPage, false);
        setResult(RESULT_OK, new Intent().putExtra("status", status));
        finish();
    }
}
