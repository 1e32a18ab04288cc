/*
 * A full-width dialog with a transparent background, shown after a purchase. On creation it logs
 * "AdsAfterPurchasePopupShown" to Firebase Analytics with the stored "languageset" value,
 * defaulting to "en". Its "yes" button sets "adsFinishPopupShown" in shared preferences, dismisses
 * the owning PopupDialog, notifies that dialog's DismissListener, closes itself and logs
 * "AdsAfterPurchaseContinue". dismiss() is overridden so the flag is also written when the dialog
 * closes by another route.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.R;

public class AdsAfterPurchaseDialog extends Dialog {

    int width;
    Activity activity;

    public AdsAfterPurchaseDialog(Context context, Activity activity, int width, PopupDialog.DismissListener dismissListener, PopupDialog popup) {
        super(context);
        this.activity = activity;
        this.width = width;
        // Null arguments leave the fields at their null defaults, and each use below checks for
        // null first.
        if (dismissListener != null) {
            this.dismissListener = dismissListener;
        }
        if (popup != null) {
            this.popup = popup;
        }
    }

    /**
     * Field initialisers run before the constructor body whatever their position in the source, so
     * these null defaults do not overwrite the values assigned in the constructor.
     */
    PopupDialog.DismissListener dismissListener = null;
    PopupDialog popup = null;

    LinearLayout downloadlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Width fills the screen and height wraps the content. Together with the transparent
        // background, this lets the layout's own shape show as the popup.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        setContentView(R.layout.ads_after_purcahse_popupdailog);

        try {
            downloadlayout = findViewById(R.id.downloadlayout);
            // setMinimumWidth takes pixels, so the content keeps 120 px less than the given width.
            // For example, a width of 1080 gives a minimum of 960.
            downloadlayout.setMinimumWidth((width) - 120);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Bundle params = new Bundle();
            params.putString("language", getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(getContext()).logEvent("AdsAfterPurchasePopupShown", params);
        }catch (Exception e){
            e.printStackTrace();
        }

        findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("adsFinishPopupShown", true).apply();

                    // The owning popup is dismissed before its listener fires, so the listener
                    // sees that popup already closed.
                    if (popup != null) {
                        popup.dismiss();
                    }
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The dialog is closed outside the try, so it still closes if writing the
                // preference, dismissing the popup or calling the listener throws.
                AdsAfterPurchaseDialog.this.dismiss();

                try {
                    Bundle params = new Bundle();
                    params.putString("language", getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(getContext()).logEvent("AdsAfterPurchaseContinue", params);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void dismiss() {
        // Any dismissal, including back press or cancel, reaches this override, so the preference
        // is set whether or not "yes" was tapped.
        super.dismiss();

        try {
            getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("adsFinishPopupShown", true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
