/*
 * A popup with a premium button and a continue button. Continue and cancel both go through goOn.
 * goOn either hands off to AdsAfterPurchaseDialog, passing it the width, the listener and this
 * popup, or closes the popup and calls the listener. The premium button opens the premium screen
 * but leaves the popup open, so a purchase made there is seen when the user comes back and goes
 * on.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.ixnonor.crafts.R;

/**
 * The popup shown after a full-screen ad: it offers premium (no ads) and lets the user go on.
 * Going on, or backing out, closes it and tells the listener; a user who became premium meanwhile
 * is first told once that the ads are over (AdsAfterPurchaseDialog, which then closes this popup
 * and tells the listener itself).
 */
public class PopupDialog extends Dialog {
    /** Told once when the user leaves the popup. */
    public interface DismissListener {
        void onDismiss();
    }

    private final Activity activity;
    private final int width;
    private final DismissListener dismissListener;

    public PopupDialog(Context context, Activity activity, int width, DismissListener dismissListener) {
        super(context);
        this.activity = activity;
        this.width = width;
        this.dismissListener = dismissListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stretches the dialog window to full width; the height follows the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.popup_dialog);
        // The width minus 120 px: a width of 1080 gives a 960 px minimum.
        findViewById(R.id.popup_layout).setMinimumWidth(width - 120);
        // Cancelling, for example with back, goes through goOn just as continue does.
        setOnCancelListener(dialog -> goOn());
        findViewById(R.id.popup_premium).setOnClickListener(v ->
                activity.startActivity(new Intent(activity, OnBoardingMainActivity.class).putExtra("fromCardView", "fromCardView")));
        findViewById(R.id.popup_continue).setOnClickListener(v -> goOn());
    }

    private void goOn() {
        android.content.SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        // Only premiumapp is checked here, not purchased. While adsFinishPopupShown is unset,
        // every continue by a premium user opens the other dialog instead of closing.
        if (prefs.getBoolean("premiumapp", false) && !prefs.getBoolean("adsFinishPopupShown", false)) {
            new AdsAfterPurchaseDialog(getContext(), activity, width, dismissListener, this).show();
            // The listener is not called on this path, so it is not told twice.
            return;
        }
        dismiss();
        // The listener may be null; then the popup just closes.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
