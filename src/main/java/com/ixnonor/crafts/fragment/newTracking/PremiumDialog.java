/*
 * A dialog that offers premium over an activity. The short constructor leaves the category and
 * width unset, so the layout's own text and width stand. The long one adds a minimum width taken
 * from the screen width and a text naming the category. Buy starts the premium screen from the
 * given activity and then closes the dialog; close only closes it.
 */
package com.ixnonor.crafts.fragment.newTracking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnonor.crafts.R;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

/** The premium offer shown over a screen (for a locked category, naming it): buy opens the premium screen. */
public class PremiumDialog extends Dialog {
    private final Activity activity;
    private final String categoryName;
    private final int screenWidth;

    public PremiumDialog(Context context, Activity activity) {
        this(context, activity, null, 0);
    }

    public PremiumDialog(Context context, Activity activity, String categoryName, int screenWidth) {
        super(context);
        this.activity = activity;
        this.categoryName = categoryName;
        this.screenWidth = screenWidth;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_dialog);
        // Zero, from the short constructor, keeps the layout's width. A 1080 px screen gives a 960
        // px minimum.
        if (screenWidth > 0) {
            ((LinearLayout) findViewById(R.id.premium_dialog_layout)).setMinimumWidth(screenWidth - 120);
        }
        // The category name is put into the premium_category_text string as its format argument.
        if (categoryName != null) {
            ((TextView) findViewById(R.id.premium_dialog_text)).setText(
                    getContext().getString(R.string.premium_category_text, categoryName));
        }
        findViewById(R.id.premium_dialog_buy).setOnClickListener(v -> {
            // Uses the same fromCardView extra as the other premium entry points.
            activity.startActivity(new Intent(activity, OnBoardingMainActivity.class).putExtra("fromCardView", "fromCardView"));
            dismiss();
        });
        findViewById(R.id.premium_dialog_close).setOnClickListener(v -> dismiss());
    }
}
