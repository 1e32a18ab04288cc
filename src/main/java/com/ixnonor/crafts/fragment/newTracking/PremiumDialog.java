package com.ixnonor.crafts.fragment.newTracking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/** The premium offer shown over a screen. */
public class PremiumDialog extends Dialog {
    public PremiumDialog(Context context, Activity activity) {
        super(context);
    }

    public PremiumDialog(Context context, Activity activity, String categoryName, int screenWidth) {
        super(context);
    }
}
