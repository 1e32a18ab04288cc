package com.ixnonor.crafts.activity;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import android.view.View;

class MainActivity$WindowInsetsListener implements OnApplyWindowInsetsListener {
    final MainActivity mainActivity;
    final int navHeight;

    MainActivity$WindowInsetsListener(MainActivity mainActivity, int navHeight) {
        this.mainActivity = mainActivity;
        this.navHeight = navHeight;
    }

    /**
     * Bottom padding becomes navHeight, or the bottom value of the insets when navHeight is zero
     * or negative. The other paddings are kept and the insets are returned unchanged.
     */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        int bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int navBarHeight = navHeight;
        if (navBarHeight <= 0) {
            navBarHeight = bottomInset;
        }
        view.setPadding(paddingLeft, paddingTop, paddingRight, navBarHeight);
        return insets;
    }
}
